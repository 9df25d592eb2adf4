/*
 * Moves two index functions from the toolkit under the metadata entry, after first setting that
 * entry's parent and display texts. For each function it renames the function id, reparents the
 * function, and rewrites role grants in t_role_func to the new id. Every change goes through
 * doUpdate, one single-column UPDATE per call. The method returns true on success; the first
 * SQLException is logged and returns false.
 */
package bof.metadata.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_0_0_1 extends UpgradeTask {

    private static final Logger log = Logger.getLogger( UpgradeTask_0_0_1.class );

    public boolean doUpgrade( Connection conn, DBType type ) {

        String oldFuncId, newFuncId, pid;

        try {

            // 元数据管理 在t_funclist表中
            doUpdate( conn, "t_funclist", "c_funcid", "MANAGE_METADATAANALYSIS", "c_pfuncid", "MANAGE" );
            doUpdate( conn, "t_funclist", "c_funcid", "MANAGE_METADATAANALYSIS", "c_funcname", "元数据管理" );
            doUpdate( conn, "t_funclist", "c_funcid", "MANAGE_METADATAANALYSIS", "c_funcalias", "元数据管理" );
            doUpdate( conn, "t_funclist", "c_funcid", "MANAGE_METADATAANALYSIS", "c_funcdesc", "元数据管理" );

            // 重建索引功能
            pid = "MANAGE_METADATAANALYSIS";
            oldFuncId = "MANAGE_TOOLKIT_REBUILDINDEX";
            newFuncId = "MANAGE_METADATAANALYSIS_REBUILDINDEX";

            // The rename must run before the next line, which finds the row by its new id; in the
            // other order the parent update would match nothing.
            doUpdate( conn, "t_funclist", "c_funcid", oldFuncId, "c_funcid", newFuncId );
            doUpdate( conn, "t_funclist", "c_funcid", newFuncId, "c_pfuncid", pid );
            // Role grants are renamed too, so roles holding the old id keep the function.
            doUpdate( conn, "t_role_func", "c_funcid", oldFuncId, "c_funcid", newFuncId );

            // 补录索引功能
            oldFuncId = "MANAGE_TOOLKIT_REPLACEINDEX";
            newFuncId = "MANAGE_METADATAANALYSIS_REPLACEINDEX";

            doUpdate( conn, "t_funclist", "c_funcid", oldFuncId, "c_funcid", newFuncId );
            doUpdate( conn, "t_funclist", "c_funcid", newFuncId, "c_pfuncid", pid );
            doUpdate( conn, "t_role_func", "c_funcid", oldFuncId, "c_funcid", newFuncId );

            return true;
        } catch ( SQLException ex ) {
            log.error( "Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion()
                    + " fail.", ex );
            return false;
        }
    }

    /**
     * Table and column names are spliced into the SQL text because JDBC placeholders bind values
     * only; both values are bound. An update that matches no row changes nothing and raises no
     * error.
     */
    private void doUpdate( Connection conn, String tableName, String conditionColName, String conditionValue,
            String updateColName, String updateValue ) throws SQLException {

        try ( PreparedStatement prep = conn.prepareStatement( "update " + tableName + " set " + updateColName
                + "=? where " + conditionColName + "=?" ) ) {
            prep.setString( 1, updateValue );
            prep.setString( 2, conditionValue );
            prep.executeUpdate();
        }
    }

    public String getNewVersion() {
        return "0.0.2";
    }
}
