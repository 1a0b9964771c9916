/*
 * Plain mutable holder: both fields start null until a setter or a subclass fills them, and
 * nothing here checks their values.
 */
package app.model;

import java.util.Date;

/**
 * Base of every record the app keeps or exchanges: its Id and the time of its last change
 * (DataUltimaModifica).
 */
public abstract class Record {
    private String id;
    private Date lastModified;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
