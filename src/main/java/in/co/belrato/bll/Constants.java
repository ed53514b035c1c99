/*
 * Shared integer and string keys: option codes that pick BackgroundAsyncTask's work, an intent
 * request code, message keys and types, and the keys of Global.sortOrders.
 */
package in.co.belrato.bll;

public interface Constants {

    int BACKGROUND_TASK_SYNC_SD_CARD = 1001;
    int BACKGROUND_TASK_CONVERT_TO_HTML = 1002;
    int BACKGROUND_TASK_UNZIP_SAMPLE = 1003;

    // Intent request codes
    int REQUEST_IMAGE_CAPTURE = 1;

    String DEVICE_NAME = "device_name";
    String TOAST = "toast";
    // Message types
    int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    /**
     * Keys into Global.sortOrders; DBHelper.listCatalogs reads both of them.
     */
    int SORT_CRITERIA_AUTHOR = 30001;
    int SORT_CRITERIA_YEAR = 30002;
}
