/*
 * Holds the four texts of the confirm dialog. It is Serializable so that it can travel as an
 * intent extra, which DeemaActivity reads under EXTRA_DIALOG_CONFIG.
 */
package agency.deema.sdk;

import java.io.Serializable;

/**
 * Texts of the dialog the player shows before an ad is closed early.
 */
public class DialogConfig implements Serializable {
    /**
     * Each text is null until set, and DeemaActivity passes it to AlertDialog.Builder as it is.
     */
    private String title;
    private String description;
    private String okButtonText;
    private String cancelButtonText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOkButtonText() {
        return okButtonText;
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }
}
