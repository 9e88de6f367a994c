/*
 * Copies input unchanged up to and including "@footnote:" plus a newline, then writes the rest as
 * entries sorted by the number in their leading brackets. Each entry runs from a '[' to just
 * before the next '[' or the end of input. It is held in a growing char buffer until cut off and
 * wrapped in a BibRefEntry that parses its tag. All entries are written only after the whole input
 * is read. The buffers are static, and the entry buffer keeps its grown size for later calls.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrderBibRef implements OrderStrategy{
    
    private static final char[] FOOTNOTE = new char[]{'@','f','o','o','t','n','o','t','e',':','\n'};
    private static final int WRITE_BUFFER_SIZE = 16384;
    private static final int READ_BUFFER_SIZE  = 16384;
    /**
     * The entry buffer starts at this many characters and doubles when an entry outgrows it.
     */
    private static final int BIB_REF_BUFFER_SIZE = 2048;
    
    private static final char[] READ_BUFFER = new char[READ_BUFFER_SIZE];
    private static final char[] WRITE_BUFFER = new char[WRITE_BUFFER_SIZE];
    private static char[] BIB_REF_BUFFER = new char[BIB_REF_BUFFER_SIZE];
    
    private static final int DIGITAL_MIN_VALUE = 48;

    @Override
    public void order(InputStream in, OutputStream out) {
        try {
            Reader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
            Writer writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(out)));
            int read;
            int j;
            int charsWritten   = 0;
            char actChar;
            // This holds the length of the entry being collected, or -1 before the first '[' after
            // the marker.
            int bibRefWritten = -1;
            List<BibRefEntry> list = new LinkedList<>();
            int footnoteIndex = 0;
            while((read = reader.read(READ_BUFFER)) >= 0){
                for(j = 0; j < read; j++){
                    actChar = READ_BUFFER[j];
                    // text is copied unchanged until the footnote marker has been seen
                    if(footnoteIndex < FOOTNOTE.length){
                        if(actChar == FOOTNOTE[footnoteIndex]){
                            footnoteIndex++;
                        }
                        else{
                            // A mismatch starts over, counting the current character if it can
                            // begin the marker, so "@@footnote:" is still found.
                            footnoteIndex = actChar == FOOTNOTE[0] ? 1 : 0;
                        }
                        WRITE_BUFFER[charsWritten++] = actChar;
                        if(charsWritten >= WRITE_BUFFER_SIZE){
                            writer.write(WRITE_BUFFER);
                            charsWritten = 0;
                        }
                    }
                    else{
                        // The text before the marker goes out first. After this charsWritten stays
                        // 0, so this write runs only once.
                        if(charsWritten != 0){
                            writer.write(WRITE_BUFFER, 0, charsWritten);
                            charsWritten = 0;
                        }
                        // Any '[' starts a new entry, so a bracket inside an entry's text also
                        // splits it.
                        if(actChar == '['){
                            if(bibRefWritten == -1){
                                bibRefWritten = 0;
                            }
                            else{
                                // The finished entry is copied out so the shared buffer can take
                                // the next one.
                                char[] text = Arrays.copyOfRange(BIB_REF_BUFFER, 0, bibRefWritten);
                                list.add(new BibRefEntry(text));
                                bibRefWritten = 0;
                            }
                        }
                        // While this is -1, chars between the marker and the first '[' reach
                        // neither buffer and are dropped.
                        if(bibRefWritten != -1){
                            if(bibRefWritten == BIB_REF_BUFFER.length){
                                BIB_REF_BUFFER = Arrays.copyOf(BIB_REF_BUFFER, bibRefWritten * 2);
                            }
                            BIB_REF_BUFFER[bibRefWritten++] = actChar;
                        }
                    }
                }
            }
            // If no marker was found, this is the whole input and the list is empty.
            if(charsWritten != 0){
                writer.write(WRITE_BUFFER, 0, charsWritten);
            }
            // The entry that runs to the end of the input has no '[' after it to close it.
            if(bibRefWritten != -1){
                list.add(new BibRefEntry(Arrays.copyOfRange(BIB_REF_BUFFER, 0, bibRefWritten)));
            }
            // Collections.sort is stable, so entries with equal tags keep their input order.
            Collections.sort(list);
            for(BibRefEntry bibRefEntry: list){                
                writer.write(bibRefEntry.text);
            }
            writer.flush();

        } catch (IOException ex) {
            Logger.getLogger(OrderBibRef.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
    }
    
    private static class BibRefEntry implements Comparable<BibRefEntry>{
        
        private final int tag;
        private final char[] text;
        
        /**
         * Parses the numeric tag between the leading '[' and the first ']'.
         */
        public BibRefEntry(char[] text) {
            // The scan starts past the '[' at index 0. If no ']' follows, it runs off the array
            // and throws ArrayIndexOutOfBoundsException.
            int tagLength = 1;
            while(text[tagLength] != ']'){
                tagLength++;
            }
            // For "[12] x" the ']' sits at index 3, so tagLength becomes 2, the digit count.
            tagLength--;
            int t = 0;
            int lastDigitIndex = tagLength - 1;
            // Each digit is weighted by a power of ten. For "[12]", '1' gives 1*10 and the last
            // digit adds 2, so the tag is 12.
            for(int i = 0; i < tagLength; i++){
                if(i != lastDigitIndex){
                    t += (text[i + 1] - DIGITAL_MIN_VALUE) * (int)Math.pow(10, lastDigitIndex - i);
                }
                else{
                    t += (text[i + 1] - DIGITAL_MIN_VALUE);
                } 
            }
            this.tag = t;
            this.text = text;
        }
        
        @Override
        public int compareTo(BibRefEntry o) {
            // Entries sort in ascending order of tag.
            return this.tag - o.tag;
        }

        @Override
        public String toString() {
            return "tag: " + tag + " text: " + new String(text);
        }
    }
    
}
