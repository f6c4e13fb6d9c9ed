/*
 * Field-name keys for an identifier and for revision values, grouped in a nested interface.
 */
package com.ixvoria.zenday.cloud.shared;

public interface Entity {
    public interface Field {
        public static final String ID = "id";
        public static final String REV = "rev";
        public static final String CONTENT_MIN_REV = "content_min_rev";
        public static final String CONTENT_REV = "content_rev";
    }
}
