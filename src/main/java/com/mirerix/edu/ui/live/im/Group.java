/*
 * Serializable type that holds no fields beyond its serialization version.
 */
package com.mirerix.edu.ui.live.im;

import java.io.Serializable;

public class Group implements Serializable {


    private static final long serialVersionUID = 2917240937884236610L;

}
