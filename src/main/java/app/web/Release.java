/*
 * Holds one release as a value object: version code, display name, a minimum value, a SHA-256
 * string and a download URL, all in final fields. Equality, hashing and the text form all use the
 * same five fields, so two instances built from the same data compare equal.
 */
package app.web;

import java.util.Objects;

public final class Release {
    public final int code;
    public final String name;
    public final int minimum;
    public final String sha256;
    public final String url;

    public Release(int code, String name, int minimum, String sha256, String url) {
        this.code = code;
        this.name = name;
        this.minimum = minimum;
        this.sha256 = sha256;
        this.url = url;
    }

    /**
     * Compares fields in declaration order and returns false at the first difference; the strings
     * go through Objects.equals, so two null names still match.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Release)) {
            return false;
        }
        Release other = (Release)object;
        if (this.code != other.code) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (this.minimum != other.minimum) {
            return false;
        }
        if (!Objects.equals(this.sha256, other.sha256)) {
            return false;
        }
        if (!Objects.equals(this.url, other.url)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 between steps; for example,
     * code 2 gives 62 before the name hash is added.
     */
    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.code) * 31;
        result = (this.name.hashCode() + result) * 31;
        result = (Integer.hashCode(this.minimum) + result) * 31;
        result = (this.sha256.hashCode() + result) * 31;
        return this.url.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Release(code=" + this.code + ", name=" + this.name + ", minimum=" + this.minimum + ", sha256=" + this.sha256 + ", url=" + this.url + ")";
    }
}
