/*
 * This is the contract for a pass that reads text from one stream and writes it to another.
 */
package com.dalrevel.biborder;

import java.io.InputStream;
import java.io.OutputStream;

public interface OrderStrategy {
    
    public void order(InputStream in, OutputStream out);

}
