/*
 * Adds a c_affid column of ASCII value type to t_metadata, using UpgradeHelper to build the
 * add-column SQL for the given database type. Returns true once the statement runs, or logs the
 * SQLException and returns false.
 */
package bof.metadata.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_0_0_3 extends UpgradeTask {

    private static final Logger log = Logger.getLogger( UpgradeTask_0_0_3.class );

    public boolean doUpgrade( Connection conn, DBType type ) {
        try ( Statement stat = conn.createStatement() ) {
            String sql;
            // The SQL text depends on type, so the statement is written in that database's
            // dialect.
            sql = UpgradeHelper.getAddColumnSQL( type, "t_metadata", "c_affid", ValueType.ASCII, true );
            stat.executeUpdate( sql );

            return true;
        } catch ( SQLException ex ) {
            log.error( "Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion()
                    + " fail.", ex );
            return false;
        }
    }

    public String getNewVersion() {
        return "0.0.4";
    }
}
