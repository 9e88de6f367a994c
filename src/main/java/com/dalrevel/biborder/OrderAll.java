/*
 * Copies text from input to output, renumbering each "[digits]" by order of first appearance.
 * Output passes through a fixed write buffer, while digits after a '[' are held in a builder until
 * the next non-digit shows whether they form a reference. A map made per call keeps each original
 * number's new number, so repeats get the same one. The read and write buffers are static, so
 * every call on every instance shares the same two arrays.
 */
package com.dalrevel.biborder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrderAll implements OrderStrategy{

    private static final int WRITE_BUFFER_SIZE = 16384;
    private static final int READ_BUFFER_SIZE  = 16384;

    private static final char[] READ_BUFFER = new char[READ_BUFFER_SIZE];
    private static final char[] WRITE_BUFFER = new char[WRITE_BUFFER_SIZE];

    /**
     * These are the codes of '0' and '9', and a char in this range counts as a digit.
     */
    private static final int DIGITAL_MIN_VALUE = 48;
    private static final int DIGITAL_MAX_VALUE = 57;

    @Override
    public void order(InputStream in, OutputStream out) {
        try {
            // No charset is given, so bytes are decoded and encoded with the platform default.
            Reader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
            Writer writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(out)));
            int read;
            int j;
            // This counts the pending chars in WRITE_BUFFER. Each pass starts with it below
            // WRITE_BUFFER_SIZE, so one more char always fits before the flush check.
            int charsWritten   = 0;
            char actChar;
            boolean bibRefStart = false;
            StringBuilder bibEntry = null;
            // maps original reference numbers to their new sequential numbers
            HashMap<String, String> mapping = new HashMap<>(1000);
            int counter = 1;
            while((read = reader.read(READ_BUFFER)) >= 0){
                for(j = 0; j < read; j++){
                    actChar = READ_BUFFER[j];
                    if(bibRefStart){
                        // On a non-digit the held digits are written here, as the new number on
                        // ']' and unchanged on anything else, and the character itself is written
                        // by the non-digit branch below. For example, "[12]" followed later by
                        // "[12]" becomes "[1]" both times, and "[3-4]" stays as it is.
                        if(actChar < DIGITAL_MIN_VALUE || actChar > DIGITAL_MAX_VALUE){
                            if(bibEntry != null){
                                String key = bibEntry.toString();
                                String value = actChar == ']' ? mapping.get(key) : key;
                                if(value == null){
                                    // counter++ yields the old value, so the first new reference
                                    // becomes "1" and the counter moves to 2.
                                    String newBibRef = (counter++)+"";
                                    mapping.put(key, newBibRef);
                                    value = newBibRef;
                                }
                                int bibRefLength = value.length();
                                // A number can be several chars long, so the buffer is checked
                                // after each char.
                                for(int m = 0; m < bibRefLength; m++){
                                    WRITE_BUFFER[charsWritten++] = value.charAt(m);
                                    if(charsWritten >= WRITE_BUFFER_SIZE){
                                        writer.write(WRITE_BUFFER);
                                        charsWritten = 0;
                                    }
                                }
                            }
                        }
                        if(actChar >= DIGITAL_MIN_VALUE && actChar <= DIGITAL_MAX_VALUE){
                            if(bibEntry == null){
                                bibEntry = new StringBuilder();
                            }
                            bibEntry.append(actChar);
                        }
                        else{
                            bibRefStart = false;
                            bibEntry = null;
                            WRITE_BUFFER[charsWritten++] = actChar;
                        }
                    }
                    else{
                        // A '[' opens a possible reference, and any other char leaves the state
                        // off.
                        bibRefStart = actChar == '[';
                        WRITE_BUFFER[charsWritten++] = actChar;
                    }
                    
                    if(charsWritten >= WRITE_BUFFER_SIZE){
                        writer.write(WRITE_BUFFER);
                        charsWritten = 0;
                    }
                }
            }
            // The filled part goes out before the held digits below, which keeps the input order.
            writer.write(WRITE_BUFFER, 0, charsWritten);
            // Digits still held when the input ends are not a reference and pass unchanged.
            if(bibEntry != null){
                writer.write(bibEntry.toString());
            }
            // This flushes the writer chain but closes neither stream, so the caller still owns
            // both.
            writer.flush();
            

        } catch (IOException ex) {
            // The failure is logged and rethrown unchecked, so the interface method needs no
            // throws clause.
            Logger.getLogger(OrderAll.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
    }
    
}
