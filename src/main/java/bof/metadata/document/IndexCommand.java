/*
 * Carries one index command: a command type plus a single payload, either an int, a String or a
 * list of documents, depending on which constructor is used. Payload fields that the chosen
 * constructor does not set keep their defaults, 0 for the int and null for the others. A consumer
 * should therefore read the payload that matches the command type.
 */
package bof.metadata.document;

import bof.index.IDocument;
import bof.index.IIndexCommand;
import bof.index.IndexCommandType;

import java.util.List;

public class IndexCommand implements IIndexCommand {

    private int                 intValue;

    private String              stringValue;

    private List<IDocument>     documentList;

    private IndexCommandType    indexCommandType;

    public IndexCommand(IndexCommandType cmdType) {
        this.indexCommandType = cmdType;
    }

    public IndexCommand(IndexCommandType cmdType, int intValue) {
        this.indexCommandType = cmdType;
        this.intValue = intValue;
    }

    public IndexCommand(IndexCommandType cmdType, String stringValue) {
        this.indexCommandType = cmdType;
        this.stringValue = stringValue;
    }

    public IndexCommand(IndexCommandType cmdType, List<IDocument> documentList) {
        this.indexCommandType = cmdType;
        this.documentList = documentList;
    }

    /**
     * Returns the same field as getDocumentList; both names read the one stored list.
     */
    public List<IDocument> getDocumnetList() {

        return documentList;
    }

    public IndexCommandType getIndexCommandType() {
        return indexCommandType;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public List<IDocument> getDocumentList() {
        return documentList;
    }

    /**
     * @param documentList the documentList to set
     */
    public void setDocumentList(List<IDocument> documentList) {
        this.documentList = documentList;
    }

    /**
     * @param intValue the intValue to set
     */
    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    /**
     * @param stringValue the stringValue to set
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * @param indexCommandType the indexCommandType to set
     */
    public void setIndexCommandType(IndexCommandType indexCommandType) {
        // Lets the type change after construction; the stored payload is left as it was.
        this.indexCommandType = indexCommandType;
    }
}
