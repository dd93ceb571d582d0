/*
 * Renders ul, ol and li tags as plain text: a bullet for each ul item and 1., 2., ... for each ol
 * item, with a blank line before every item after the first and two newlines after a closing ol.
 */
package com.dalronix.recipes.html;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler{
    /**
     * Flips on every li callback, whether opening or closing, so only the first call of each
     * open/close pair writes a prefix; this depends on each li arriving as an open then a close.
     */
    boolean firstItem = true;
    String currentTag = null;
    int itemNumber = 1;

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        if(tag.equals("ul")){
            this.currentTag = "ul";
            this.itemNumber = 1;
        }else if(tag.equals("ol")){
            this.currentTag = "ol";
            this.itemNumber = 1;
            if(!opening) output.append("\n\n");
        }

        if(tag.equals("li")){
            // Requires an earlier ul or ol tag, since currentTag is null until one is seen; any
            // currentTag other than ul takes the numbered branch.
            if(this.currentTag.equals("ul")){
                if(this.firstItem){
                    if(itemNumber == 1)
                        output.append("\u2022 ");
                    else
                        output.append("\n\n\u2022 ");
                    this.firstItem = false;
                    itemNumber ++;
                }else{
                    this.firstItem = true;
                }
            }else{
                if(this.firstItem){
                    // Example: the opening of the third li in an ol writes "\n\n3. " and leaves
                    // itemNumber at 4.
                    if(itemNumber == 1)
                        output.append(itemNumber + ". ");
                    else
                        output.append("\n\n" + itemNumber + ". ");
                    this.firstItem = false;
                    itemNumber++;
                }else{
                    this.firstItem = true;
                }
            }
        }
    }

}
