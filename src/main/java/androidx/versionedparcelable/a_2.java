/*
 * Reads and writes versioned fields on an Android Parcel, framing each field with a header of two
 * ints: the record size in bytes, counting the header itself, and the field id. Writing opens a
 * field with w, which first closes the previous one through a, and a then fills in the real size.
 * Reading uses m to hop from header to header until the wanted id is found, leaving the parcel at
 * that field's payload for the typed read methods. b creates a nested reader over the same parcel
 * that shares the method and class caches.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import collection.ObjectMap;

import java.lang.reflect.Method;

/**
 * {@link android.os.Parcel} implementation of {@link VersionedParcel}
 */
class a_2 extends VersionedParcel {
    /**
     * Maps each written field id to the parcel position of its header, so a can seek back there
     * and fill in the size.
     */
    private final SparseIntArray d = new SparseIntArray();
    /**
     * Id of the field currently being written; it is -1 until w is first called, and a does
     * nothing while it is -1.
     */
    private int i = -1;
    /**
     * Read cursor: the parcel position of the next record header, starting at this reader's
     * offset.
     */
    private int j = 0;
    /**
     * Id from the last header read; -1 before any header is read, so no real id matches at first.
     */
    private int k = -1;
    private final Parcel e;
    private final int f;
    private final int g;
    private final String h;

    a_2(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "", new ObjectMap<String, Method>(),
                new ObjectMap<String, Method>(), new ObjectMap<String, Class>());
    }

    private a_2(Parcel p, int readOffset, int end, String prefix,
                ObjectMap<String, Method> readMethods, ObjectMap<String, Method> writeMethods,
                ObjectMap<String, Class> classes) {
        super(readMethods, writeMethods, classes);
        this.e = p;
        this.f = readOffset;
        this.g = end;
        this.j = readOffset;
        this.h = prefix;
    }

    /**
     * Skips forward through the field records until the field with the given id is reached.
     */
    @Override
    public boolean m(int fieldId) {
        // Example: a record at 100 holding one int has size 12 (4 for size, 4 for id, 4 for
        // value), so j moves from 100 to 112, the next header, while the parcel stays just after
        // the id, at the payload.
        while (this.j < this.g) {
            if (this.k == fieldId) {
                return true;
            } else if (String.valueOf(this.k).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            } else {
                this.e.setDataPosition(this.j);
                int size = this.e.readInt();
                this.k = this.e.readInt();
                this.j += size;
            }
        }

        // Catches a match on the last record, whose header was read just as j reached the end g.
        return this.k == fieldId;
    }

    @Override
    public boolean g() {
        return this.e.readInt() != 0;
    }

    @Override
    public int o() {
        return this.e.readInt();
    }

    @Override
    public <T extends Parcelable> T q() {
        return this.e.readParcelable(this.getClass().getClassLoader());
    }

    @Override
    public String s() {
        return this.e.readString();
    }

    @Override
    protected VersionedParcel b() {
        Parcel parcel = this.e;
        int position = parcel.dataPosition();
        // Nothing read yet: the child parcel may extend to the end of this one
        int end = this.j == this.f ? this.g : this.j;

        // The child starts at the parent parcel's current position, and its prefix grows by two
        // spaces per nesting level.
        return new a_2(parcel, position, end, this.h + "  ", this.a, this.b, this.c);
    }

    @Override
    protected void C(CharSequence sequence) {
        TextUtils.writeToParcel(sequence, this.e, 0);
    }

    @Override
    protected CharSequence k() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    @Override
    public void A(byte[] bytes) {
        // A length of -1 marks null; i reads this int first so it can allocate the array before
        // readByteArray fills it.
        if (bytes != null) {
            this.e.writeInt(bytes.length);
            this.e.writeByteArray(bytes);
        } else {
            this.e.writeInt(-1);
        }

    }

    @Override
    public byte[] i() {
        int length = this.e.readInt();
        byte[] bytes;
        if (length < 0) {
            bytes = null;
        } else {
            bytes = new byte[length];
            this.e.readByteArray(bytes);
        }

        return bytes;
    }

    @Override
    public void E(int value) {
        this.e.writeInt(value);
    }

    @Override
    public void G(Parcelable parcelable) {
        this.e.writeParcelable(parcelable, 0);
    }

    @Override
    public void I(String value) {
        this.e.writeString(value);
    }

    @Override
    public void w(int fieldId) {
        this.a();
        this.i = fieldId;
        // The header position is saved before the placeholder size 0 and the id are written, so a
        // can later overwrite that 0.
        this.d.put(this.i, this.e.dataPosition());
        this.E(0);
        this.E(this.i);

    }

    /**
     * Writes the size of the currently open field into its header.
     */
    @Override
    public void a() {
        // Example: header at 200, one int written after the id, position now 212, so 12 is written
        // at 200 and the position returns to 212 for the next field.
        if (this.i >= 0) {
            int start = this.d.get(this.i);
            int end = this.e.dataPosition();
            this.e.setDataPosition(start);
            this.e.writeInt(end - start);
            this.e.setDataPosition(end);
        }

    }

    @Override
    public void y(boolean value) {
        this.e.writeInt(value ? 1 : 0);
    }
}
