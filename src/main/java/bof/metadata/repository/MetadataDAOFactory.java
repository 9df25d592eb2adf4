package bof.metadata.repository;

/**
 * Hands out its own MetadataDAO, a separate object from MetadataDAO.getInstance().
 */
public class MetadataDAOFactory {

    private MetadataDAOFactory() {

    }

    private final static MetadataDAO metadataDAO = new MetadataDAO();

    public static MetadataDAO getMetadataDAO() {
        return metadataDAO;
    }
}
