/*
 * A serializable record of one note attribute: a type code, a guid, an operation code, the owner,
 * the state, a string parameter, a creation value and optional download details. The OP_ and TYPE_
 * constants are the values meant for op and type.
 */
package com.vivo.notes.common;

import java.io.Serializable;

public class NoteAttribute implements Serializable {
    private static final int GIF_FILESIZE_LIMET_FOR_UPLOAD = 1048576;
    public static final int OP_ADD = 1;
    public static final int OP_DELETE = 3;
    public static final int OP_MODIFY = 2;
    public static final int OP_NONE = 0;
    public static final String OP_TYPE = "op_type";
    public static final int TYPE_CAMARA = 2;
    public static final int TYPE_GALLERY = 3;
    public static final int TYPE_TEXT_CONTENT = 0;
    public static final int TYPE_TUYA = 1;
    /**
     * Fixed so that serialized objects stay readable after fields are added.
     */
    private static final long serialVersionUID = -3267956242679906589L;
    public String attrGuid;
    public long created;
    public ExtraInfoForDownload extraInfo;
    public int op;
    public int owner;
    public String para;
    public int state;
    public int type;

    /**
     * Not static, so each instance holds its enclosing NoteAttribute, must be created through one,
     * and serializes it along with itself.
     */
    public class ExtraInfoForDownload implements Serializable {
        private static final long serialVersionUID = 4801516768223301448L;
        public String dataFileUrl;
        public int data_len;
        public String thumbFileUrl;
        public int thumb_len;
    }

    public NoteAttribute() {
        this.op = 0;
    }

    public NoteAttribute(int _type, String _attrGuid, int _op) {
        // The op is first reset to 0 and then replaced, so the final value is _op.
        this.op = 0;
        this.type = _type;
        this.attrGuid = _attrGuid;
        this.op = _op;
    }
}
