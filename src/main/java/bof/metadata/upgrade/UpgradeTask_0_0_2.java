/*
 * Registers one new function, MANAGE_METADATAANALYSIS_METADATASEARCH, under
 * MANAGE_METADATAANALYSIS in t_funclist and grants it to the ADMINS role in t_role_func. Both
 * inserts are batched over the same funcs table, so adding a row there adds both the function and
 * its grant.
 */
package bof.metadata.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_0_0_2 extends UpgradeTask {

    private static final Logger log = Logger.getLogger( UpgradeTask_0_0_2.class );

    public boolean doUpgrade( Connection conn, DBType type ) {

        String[][] funcs;
        String sql = null;

        try {

            // Each row holds id, name, alias, description, system id and parent id, in the order
            // of the insert's placeholders 1 to 6.
            funcs = new String[][] { { "MANAGE_METADATAANALYSIS_METADATASEARCH", "元数据搜索", "元数据搜索", "元数据搜索",
                    "DEFAULT_SYS", "MANAGE_METADATAANALYSIS" } };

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

            // Runs after the function rows exist; each grant reuses column 0 of a funcs row as its
            // function id.
            sql = "insert into t_role_func(c_roleid, c_funcid) values(?,?)";
            try ( PreparedStatement prep = conn.prepareStatement( sql ) ) {
                for ( int i = 0; i < funcs.length; i++ ) {
                    prep.setString( 1, "ADMINS" );
                    prep.setString( 2, funcs[i][0] );
                    prep.addBatch();
                }
                prep.executeBatch();
            }

            return true;
        } catch ( SQLException ex ) {
            log.error( "Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion()
                    + " fail.", ex );
            return false;
        }
    }

    public String getNewVersion() {
        return "0.0.3";
    }
}
