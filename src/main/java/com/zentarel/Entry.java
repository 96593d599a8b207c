/*
 * Record for one list entry: id, image URL, name, phone, type code, timestamp and extra text, with
 * writable image URL and read state. Equality and hashing cover every field, including the read
 * and flagged flags, so two entries that differ only in read state are unequal. toString prints a
 * shorter subset.
 */
package com.zentarel;

public class Entry {
    private long id;
    private String imageUrl;
    private String name;
    private String phone;
    private int type;
    private long date;
    /**
     * False until setRead is called; it is part of equals and hashCode, so changing it changes the
     * entry's hash.
     */
    private boolean read;
    /**
     * No constructor parameter or setter in this class sets it, so it stays false; it is still
     * compared in equals.
     */
    private boolean flagged;
    private String extra;

    /**
     * Leaves read and flagged at false.
     */
    public Entry(long id, String imageUrl, String name, String phone, int type, long date, String extra) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
        this.phone = phone;
        this.type = type;
        this.date = date;
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public long getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes equality and hash, so do not call it while the entry is in a hash-based set or used
     * as a map key, or later lookups will miss it.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Entry entry = (Entry) o;

        if (id != entry.id) return false;
        if (type != entry.type) return false;
        if (date != entry.date) return false;
        if (read != entry.read) return false;
        if (flagged != entry.flagged) return false;
        // Null-safe comparison: two null image URLs count as equal, a null and a non-null do not.
        if (imageUrl != null ? !imageUrl.equals(entry.imageUrl) : entry.imageUrl != null) return false;
        if (name != null ? !name.equals(entry.name) : entry.name != null) return false;
        if (phone != null ? !phone.equals(entry.phone) : entry.phone != null) return false;
        return extra != null ? extra.equals(entry.extra) : entry.extra == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high half into its low half; for id
        // 0x1_00000005 that gives 1 ^ 5 = 4.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        // Booleans add 1 or 0, so the hash uses the same fields as equals.
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (flagged ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out read, flagged and extra, so two unequal entries can print the same text.
        return "Entry{" +
                "id=" + id +
                ", imageUrl='" + imageUrl + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", type=" + type +
                ", date=" + date +
                '}';
    }
}
