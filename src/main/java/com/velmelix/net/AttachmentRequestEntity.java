package com.velmelix.net;

import com.velmelix.db.entity.BaseEntity;

/**
 * A file to upload: NetworkService sends its bytes as the request body.
 */
public class AttachmentRequestEntity extends BaseEntity {

    private static final long serialVersionUID = 2751603318346214805L;

    private String attachmentPath;

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }
}
