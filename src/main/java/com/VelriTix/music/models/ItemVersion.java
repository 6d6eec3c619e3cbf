/*
 * Holds a version name and number together with lock settings: a lock int, a lock URL, and lock
 * descriptions in two languages marked by the _es and _en suffixes. No logic links these fields.
 */
package com.VelriTix.music.models;

public class ItemVersion {
    private String version;
    /**
     * versioncode is an int kept separate from the version string. Neither is derived from the
     * other, so nothing here keeps them consistent.
     */
    private int versioncode;
    private String lock_url;
    /**
     * lock is an int rather than a boolean, and it defaults to 0 when unset.
     */
    private int lock;
    private String lock_desc_es;
    private String lock_desc_en;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getLock_url() {
        return lock_url;
    }

    public void setLock_url(String lock_url) {
        this.lock_url = lock_url;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getLock_desc_es() {
        return lock_desc_es;
    }

    public void setLock_desc_es(String lock_desc_es) {
        this.lock_desc_es = lock_desc_es;
    }

    public String getLock_desc_en() {
        return lock_desc_en;
    }

    public void setLock_desc_en(String lock_desc_en) {
        this.lock_desc_en = lock_desc_en;
    }
}
