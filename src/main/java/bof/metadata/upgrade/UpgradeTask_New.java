/*
 * Sets up the module from scratch: it registers the rebuild-index and replace-index functions
 * under MANAGE_TOOLKIT, grants both to ADMINS, then creates the t_metadata table. The two phases
 * sit in separate try blocks, so a failed insert returns false before the table is created. Its
 * getNewVersion of 0.0.1 is the starting point from which UpgradeTask_0_0_1 renames and reparents
 * these two functions.
 */
package bof.metadata.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_New extends UpgradeTask {

    private static final Logger log = Logger.getLogger( UpgradeTask_New.class );

    public boolean doUpgrade( Connection conn, DBType type ) {

        String[][] funcs;
        String sql = null;

        try {

            // Each row gives id, name, alias, description, system id and parent id; with two rows,
            // each batch below holds two statements.
            funcs = new String[][] {
                    { "MANAGE_TOOLKIT_REBUILDINDEX", "重建索引", "重建索引", "重建索引", "DEFAULT_SYS", "MANAGE_TOOLKIT" },
                    { "MANAGE_TOOLKIT_REPLACEINDEX", "补录索引", "补录索引", "补录索引", "DEFAULT_SYS", "MANAGE_TOOLKIT" } };

            sql = "insert into t_funclist(c_funcid,c_funcname,c_funcalias,c_funcdesc,c_sysid,c_pfuncid) values(?,?,?,?,?,?)";
            try ( PreparedStatement prep = conn.prepareStatement( sql ) ) {
                for ( int i = 0; i < funcs.length; i++ ) {
                    prep.setString( 1, funcs[i][0] );
                    prep.setString( 2, funcs[i][1] );
                    prep.setString( 3, funcs[i][2] );
                    prep.setString( 4, funcs[i][3] );
                    prep.setString( 5, funcs[i][4] );
                    prep.setString( 6, funcs[i][5] );
                    prep.addBatch();
                }
                prep.executeBatch();
            }

            // Grants come second because they refer to the function ids inserted just above, taken
            // from column 0 of each row.
            sql = "insert into t_role_func(c_roleid, c_funcid) values(?,?)";
            try ( PreparedStatement prep = conn.prepareStatement( sql ) ) {
                for ( int i = 0; i < funcs.length; i++ ) {
                    prep.setString( 1, "ADMINS" );
                    prep.setString( 2, funcs[i][0] );
                    prep.addBatch();
                }
                prep.executeBatch();
            }

        } catch ( SQLException ex ) {
            log.error( "Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion()
                    + " fail.", ex );
            return false;
        }

        try ( Statement stat = conn.createStatement() ) {
            // Column names, value types and boolean flags are parallel arrays with one entry per
            // column, so adding a column means extending all three at the same index. For example,
            // c_content and c_refid at positions 6 and 7 both get ASCII. The last array names c_id
            // alone.
            sql = UpgradeHelper.getCreateSQL(
                    type,
                    "t_metadata",
                    new String[] { "c_id", "c_name", "c_alias", "c_desc", "c_type", "c_path", "c_content", "c_refid",
                            "c_flag" },
                    new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                            ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.ASCII, ValueType.STRING },
                    new boolean[] { false, false, true, true, false, true, true, true, true }, new String[] { "c_id" } );
            stat.executeUpdate( sql );

            return true;
        } catch ( SQLException ex ) {
            log.error( "Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion()
                    + " fail.", ex );
            return false;
        }
    }

    public String getNewVersion() {
        return "0.0.1";
    }
}
