/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.wellatro.app.wds.ui.view.image;

public interface ImageViewMarker {
}
