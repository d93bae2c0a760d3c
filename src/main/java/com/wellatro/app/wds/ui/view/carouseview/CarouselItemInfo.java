/*
 * Describes one carousel entry: an image URL, a token and two drawable resource ids.
 */
package com.wellatro.app.wds.ui.view.carouseview;

import java.io.Serializable;

public interface CarouselItemInfo extends Serializable {
    String getImageUrl();
    String getToken();
    int getDefaultResourse();
    int getImageResourse();

}
