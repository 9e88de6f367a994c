package com.dalrevel.biborder;

/**
 * Starts the program: the first argument names the strategy, which reorders standard input to
 * standard output.
 */
public class BibOrder {

    /**
     * A missing argument becomes the empty string, which matches neither strategy and so reaches
     * the usage message.
     */
    public static void main(String[] args) {
        String word = args.length > 0 ? args[0] : "";
        if(word.equals("all")){
            new OrderAll().order(System.in, System.out);
        }
        else if(word.equals("bibref")){
            new OrderBibRef().order(System.in, System.out);
        }
        else{
            System.err.println("usage: BibOrder all|bibref < input > output");
            System.exit(1);
        }
    }

}
