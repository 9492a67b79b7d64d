/*
 * Revokes certificates by setting valido to false on the rows where the first name and both
 * surnames all match. revocarCert wraps revocarCertBD in its own AccesoBD connection and
 * transaction. revocarCertBD can instead join a transaction the caller already holds.
 */
package peltaTro;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RevocaCerti {
	/**
	 * Returns the number of rows updated, or zero when no one matches. Rows already revoked still
	 * count because the WHERE clause does not test valido. Example: a holder with two certificates
	 * gives 2.
	 */
	public int revocarCertBD(Connection con, String nom, String cognom1, String cognom2) throws SQLException {

		String sql1 = "UPDATE  certificados SET valido=false WHERE nom=? AND cognom1=? AND cognom2=?";
		PreparedStatement pst = con.prepareStatement(sql1);
		pst.clearParameters();
		pst.setString(1, nom);
		pst.setString(2, cognom1);
		pst.setString(3, cognom2);
		int nombre = pst.executeUpdate();

		pst.close();

		return nombre;

	}

	/**
	 * Returns 0 both when nobody matches and when the update or commit throws SQLException, since
	 * that branch only logs.
	 */
	public int revocarCert(String nom, String cognom1, String cognom2) throws SQLException {

		int nombre = 0;
		Connection con = null;
		try {
			con = AccesoBD.getConnection();
		} catch (IOException e1) {
			System.out.println("ERROR: Problemes d'entrada-sortida");
			e1.printStackTrace();
			throw new SQLException(e1);
		} catch (ClassNotFoundException e1) {
			System.out.println("ERROR: Classe no trobada");
			e1.printStackTrace();
			throw new SQLException(e1);
		}
		con.setAutoCommit(false);

		try {
			nombre = revocarCertBD(con, nom, cognom1, cognom2);

			con.commit();
		} catch (SQLException e) {
			System.out.println("ERROR: Unexpected error: " + e.getMessage());
		} catch (Exception e) {
			con.rollback();
			System.out.println("ERROR (" + e.getClass() + "): " + e.getMessage());
		}
		AccesoBD.closeConnection(con);
		return nombre;
	}
}
