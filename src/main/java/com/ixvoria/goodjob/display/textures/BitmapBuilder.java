/*
 * clearAll has an empty body, so calling it does nothing.
 */
package com.ixvoria.goodjob.display.textures;

public class BitmapBuilder {

    public static void clearAll() {
    }

}
