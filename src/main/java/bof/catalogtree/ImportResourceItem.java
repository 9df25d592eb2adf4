package bof.catalogtree;

/**
 * One resource of an import package, handed to the importers that accept it.
 */
public class ImportResourceItem {
}
