/*
 * Metadata data access with String keys, created once at class load from MetadataModule's DAO
 * module and shared through getInstance.
 */
package bof.metadata.repository;

import bof.metadata.MetadataModule;
import bof.repository.AbstractDAO;

public class MetadataDAO extends AbstractDAO<Metadata, String> {

    private static MetadataDAO instance = new MetadataDAO();

    public static MetadataDAO getInstance() {
        return instance;
    }

    MetadataDAO() {
        super(MetadataModule.getInstance().getDaoModule());
    }
}
