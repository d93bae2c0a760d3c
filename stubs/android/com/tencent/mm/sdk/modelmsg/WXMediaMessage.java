// Stand-in for the WeChat open SDK's WXMediaMessage: the content of a share (title, description,
// thumbnail and a web page or image object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: WXWebpageObject or WXImageObject. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
