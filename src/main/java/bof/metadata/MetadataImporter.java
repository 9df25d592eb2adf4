/*
 * Imports metadata from an uploaded .xls spreadsheet; it claims no generic resource items and acts
 * only on the "replaceIndex" import type. Rows of the first sheet are read as nine trimmed text
 * cells. Each valid row is inserted or updated as a Metadata record with flag "1". All valid rows
 * are then passed together to MetadataModule's manual index.
 */
package bof.metadata;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.ImportResourceItem;
import bof.catalogtree.Importer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class MetadataImporter extends Importer {
	private static final Logger log = Logger.getLogger(MetadataImporter.class);
	
	public MetadataImporter(ICatalogTreeModule catalogTreeModule) {
		super(catalogTreeModule);
	}

	@Override
	public boolean accept(ImportResourceItem item) {
		// Claims no resource item; all work here goes through importByType.
		return false;
	}

	@Override
	public void importResource(ImportResourceItem item, ICatalogElement parent) {

	}

	@Override
	public void importByType(String type, Object[] params) {
		// The type match ignores case, and the first param must be a FileItem; any further params
		// are ignored.
		if("replaceIndex".equalsIgnoreCase(type) && params!=null && params.length>0 && params[0] instanceof FileItem){
			FileItem file = (FileItem)params[0];
			replaceIndex(file);
		}
	}
	
	private void replaceIndex(FileItem file){
		// Only names ending in .xls, in any case, are read, since HSSFWorkbook parses the binary
		// Excel format.
		if(file!=null && (file.getName().toLowerCase().endsWith(".xls"))){
			try {
				InputStream is = file.getInputStream();
				HSSFWorkbook wb = new HSSFWorkbook(is);
				HSSFSheet sheet = wb.getSheetAt(0);
				List<List<String>> allData = new ArrayList<List<String>>();
				// Row 0 is skipped as a header. Reading stops at the first missing row or row with
				// an empty first cell (the id), and at index 65534 at the latest.
				for(int i=1;i<65535;i++){
					HSSFRow row = sheet.getRow(i);
					List<String> rdata = getRowData(row);
					if(rdata == null || "".equals(rdata.get(0)))
						break;
					// Rows with an empty name (column 1) or type (column 4) are skipped without
					// ending the loop.
					if(rdata.size()<9 || "".equals(rdata.get(1)) || "".equals(rdata.get(4)))
						continue;
					allData.add(rdata);
					// An existing record with this id is updated in place with the row's fields;
					// otherwise a new one is created and saved.
					MetadataBO metadataBO = new MetadataBO(rdata.get(0));
					if(metadataBO.getMetadata()==null){
						metadataBO = new MetadataBO(rdata.get(0),rdata.get(1),rdata.get(2),rdata.get(3),rdata.get(4),rdata.get(5),rdata.get(6),rdata.get(7),rdata.get(8),"1");
						metadataBO.save();
					}else{
						metadataBO.setName(rdata.get(1));
						metadataBO.setAlias(rdata.get(2));
						metadataBO.setDesc(rdata.get(3));
						metadataBO.setType(rdata.get(4));
						metadataBO.setPath(rdata.get(5));
						metadataBO.setContent(rdata.get(6));
						metadataBO.setRefid(rdata.get(7));
						metadataBO.setAffid(rdata.get(8));
						metadataBO.setFlag("1");
						metadataBO.update();
					}
				}
				// The manual index receives only the rows kept above, and only when at least one
				// was kept.
				if(allData.size()>0){
					MetadataModule.getInstance().addManualIndex(allData);
				}
			} catch (IOException e) {
				// IOException can come only from opening or parsing the workbook, before any
				// record is written; it is logged and nothing is imported.
				log.error(e.getMessage(),e);
			}
		}
	}
	
	/**
	 * Returns null for a missing row, otherwise exactly nine entries: trimmed cell text, or "" for
	 * absent or blank cells. Example: cells " A " and none gives "A", "" and then seven more "".
	 */
	private List<String> getRowData(HSSFRow row){
		if(row==null)
			return null;
		List<String> result = new ArrayList<String>();
		for(int i=0;i<9;i++){
			HSSFCell cell = row.getCell(i);
			if(cell!=null && !"".equals(cell.toString().trim())){
				result.add(cell.toString().trim());
			}else{
				result.add("");
			}
		}
		return result;
	}
}
