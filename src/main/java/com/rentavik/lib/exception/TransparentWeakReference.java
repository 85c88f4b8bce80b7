/*
 * Makes a weak reference compare and hash by the object it points to, so two references to equal
 * referents are equal and share a hash code, for example when used as keys in a hash set or map.
 */
package com.rentavik.lib.exception;

import java.lang.ref.WeakReference;

/**
 * Extends WeakReference class to make equals and hashCode invoke of referent
 */
public class TransparentWeakReference<T> extends WeakReference<T> {

    public TransparentWeakReference(T referent) {
        super(referent);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        T referent = this.get();
        // Once the referent is collected, get() returns null and the hash becomes 31, while a live
        // referent gives 31 plus its own hash; two cleared references of this class are therefore
        // equal.
        result = prime * result + ((referent == null) ? 0 : referent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TransparentWeakReference<?> other = (TransparentWeakReference<?>) obj;
        T referent = this.get();
        Object otherReferent = other.get();
        if (null == referent) {
            if (null != otherReferent) {
                return false;
            }
        } else if (!referent.equals(otherReferent)) {
            return false;
        }
        return true;
    }
}
