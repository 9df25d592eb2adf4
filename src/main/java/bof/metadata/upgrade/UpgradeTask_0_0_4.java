/*
 * Renames the display texts of MANAGE_METADATAANALYSIS, setting its name, alias and description to
 * one new value with a single bound UPDATE. It overwrites the texts UpgradeTask_0_0_1 set for the
 * same id.
 */
package bof.metadata.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_0_0_4 extends UpgradeTask {

    private static final Logger log = Logger.getLogger( UpgradeTask_0_0_4.class );

    public boolean doUpgrade( Connection conn, DBType type ) {
        try ( PreparedStatement prep = conn
                .prepareStatement( "update t_funclist set c_funcname=?,c_funcalias=?,c_funcdesc=? where c_funcid=?" ) ) {
            prep.setString( 1, "元数据分析" );
            prep.setString( 2, "元数据分析" );
            prep.setString( 3, "元数据分析" );
            prep.setString( 4, "MANAGE_METADATAANALYSIS" );

            // If no row has that id, the update changes nothing and the method still returns true.
            prep.executeUpdate();

            return true;
        } catch ( SQLException ex ) {
            log.error( "Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion()
                    + " fail.", ex );
            return false;
        }
    }

    public String getNewVersion() {
        return "0.0.5";
    }
}
