package com.le4.constant

/**
 * The keys of the app's intent extras, broadcasts and settings.
 */
object AppConstant {
    /** Extra that carries an app's id (or, for WebviewActivity, the address to open). */
    val APP_DETAIL_APP_ID_KEY = "app_id"
    /**
     * Extras of the big-picture view: the image list and the position it opens at.
     */
    val DETAIL_IAMGE_LIST = "detail_image_list"
    val DETAIL_IMAGE_POSITION = "detail_image_position"
    /**
     * Despite the name, its value is the download-delete broadcast; receivers match on the value.
     */
    val DETIAL_DOWNLAOD_ACTION = "com.le4.market.action.DOWNLOAD_DELETE"
    val COMPLETE_DOWNLAOD_ACTION = "com.le4.market.action.DOWNLOAD_COMPLETE"

    /** Settings, kept in PreferencesUtils. */
    val SET_NETWORK_WIFI_KEY = "set_network_wifi"
    val SET_NETWORK_NO_DOWNLOAD_IMAGE = "set_network_no_download_image"
    val SET_NOTIFICATION_INSTALL = "set_notification_install"
    val SET_NOTIFICATION_UPDATE = "set_notification_update"
    val SET_DOWNLOAD_AUTO_NO_OVER = "set_download_auto_no_over"
}
