/*
 * Deletes every row of the certificados table inside one transaction. resetBD opens the
 * connection, calls resetBDSQL, commits and closes. If an SQLException occurs, it closes the
 * connection and then rethrows the exception.
 */
package peltaTro;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ResetBD {

	/**
	 * Does not commit, so the caller owns both the transaction and the connection.
	 */
	public void resetBDSQL(Connection con) throws SQLException {

		String sql1 = "DELETE FROM certificados";
		PreparedStatement pst = con.prepareStatement(sql1);
		pst.executeUpdate();
		pst.close();
	}

	public void resetBD() throws IOException, ClassNotFoundException, SQLException {

		Connection con = null;
		con = AccesoBD.getConnection();

		con.setAutoCommit(false);

		try {
			resetBDSQL(con);

			con.commit();
		} catch (SQLException e) {
			System.out.println("Unexpected error: " + e.getMessage());
			AccesoBD.closeConnection(con);
			throw e;
		} catch (Exception e) {
			con.rollback();
			System.out.println("ERROR (" + e.getClass() + "): " + e.getMessage());
		}
		AccesoBD.closeConnection(con);
	}
}
