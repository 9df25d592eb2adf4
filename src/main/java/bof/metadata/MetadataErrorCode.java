/*
 * Error codes for the metadata index. toString() looks up a message keyed by the constant's name
 * through a MessageHelper bound to this class.
 */
package bof.metadata;

import bof.util.MessageHelper;

public enum MetadataErrorCode {
	SET_INDEX_DIRECTORY_FAIL,
	GET_INDEX_DIRECTORY_FAIL,
	CLEAN_INDEX_FAIL,
	ADD_DOCUMENT_FAIL,
	DELETE_DOCUMENT_FAIL,
	SEARCH_DOCUMENT_FAIL,
	COMMIT_FAIL,
	INDEX_STATUS_REBUILDING,
	INDEX_STATUS_INVALID,
	INDEX_STATUS_UNKNOWN,
	INDEX_SERVER_URL_INVALID,
	INDEX_SERVER_CONNECT_FAIL;

	private final static MessageHelper helper=MessageHelper.getInstance(MetadataErrorCode.class); 
	public String toString(){
		return helper.getMessage(name());
	}	
}
