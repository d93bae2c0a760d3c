/*
 * Loads share-menu entries from JSON files bundled in the app assets. The JSON nests groups
 * (ShareListEntity), each holding a named list of entries (ListEntity) with an id, image and
 * title. The public static loaders each pass an asset file name to getShareList, which reads the
 * file, parses it and returns only the first group's entries. The String constants are distinct
 * lowercase keys, one per share target.
 */
package com.wellatro.app.wds.bean;

import android.content.Context;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.utils.AssetReader;

import java.util.List;

public class ShareList extends Response {
    public static final String SHARE_WECHAT = "wechat";
    public static final String SHARE_MOMENT = "moment";
    public static final String SHARE_QQ = "qq";
    public static final String SHARE_QZONE = "qzone";
    public static final String SHARE_MESSAGE = "message";
    public static final String SHARE_SYSTEMSHARE = "systemshare";
    public static final String SHARE_SINA = "sina";
    public static final String SHARE_LOCAL = "local";
    public static final String SHARE_EMAIL = "email";
    public static final String SHARE_LINK = "link";
    public static final String SHARE_ALIPAYFRIEND = "alipayfriend";
    public static final String SHARE_PICTURE = "picture";
    public static final String SHARE_REPORT = "report";

    private List<ShareListEntity> shareList;

    public List<ShareListEntity> getShareList() {
        return shareList;
    }

    public void setShareList(List<ShareListEntity> shareList) {
        this.shareList = shareList;
    }

    /**
     * One named group of entries; unlike its nested entry class, it does not extend Response.
     */
    public static class ShareListEntity {
        private String group;
        private List<ListEntity> list;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public List<ShareList.ShareListEntity.ListEntity> getList() {
            return list;
        }

        public void setList(List<ShareList.ShareListEntity.ListEntity> list) {
            this.list = list;
        }

        public static class ListEntity extends Response {
            private String id;
            private String image;
            private String title;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }


    /**
     * The three fixed loaders differ only in the asset file they read.
     */
    public static List<ShareList.ShareListEntity.ListEntity> getThirdShareList(Context context) {
        return getShareList(context, "share_third_list.txt");
    }

    public static List<ShareList.ShareListEntity.ListEntity> getLocalShareList(Context context) {
        return getShareList(context, "share_local_list.txt");
    }

    public static List<ShareList.ShareListEntity.ListEntity> getSupportList(Context context) {
        return getShareList(context, "support_list_share.txt");
    }

    /**
     * 众筹管理
     */
    public static List<ShareList.ShareListEntity.ListEntity> getProjectManagement(Context context,String assetFileName){
        // Here the asset name comes from the caller; any exception while reading it ends in null,
        // as with the fixed loaders.
        return getShareList(context, assetFileName);
    }

    /**
     * Returns null when reading or parsing throws, when parsing yields null, or when the group
     * list is missing or empty. Otherwise it returns the entries of group 0 only, and later groups
     * are ignored. For example, a file with groups A and B yields A's entries. That list can
     * itself be null if group 0 has no list key.
     */
    private static List<ShareList.ShareListEntity.ListEntity> getShareList(Context context, String assetFileName) {
        try {
            String json = AssetReader.readAssetFile(context, assetFileName);
            ShareList shareList = ResponseUtil.parseObject(json, ShareList.class);
            if (shareList != null && shareList.getShareList() != null && shareList.getShareList().size() > 0) {
                return shareList.getShareList().get(0).getList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
