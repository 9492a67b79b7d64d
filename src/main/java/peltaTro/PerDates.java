/*
 * Lists valid certificates whose stored period covers the range the user gives. A row matches when
 * its datainici is no later than the given start and its datafi is no earlier than the given end.
 * The two-date method gets a connection from AccesoBD and turns off auto-commit. It then runs the
 * query through the Connection overload, commits and closes the connection. The overload only
 * builds the query and maps each row into a Cert, so it leaves commit and closing to whoever
 * passes the connection.
 */
package peltaTro;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//classe per a seleccionar els certificats vàlids amb data d'inici anterior o igual a la data d'inici i data de fi posterior o igual a la data de fi introduides per l'usuari
public class PerDates {

	/**
	 * If AccesoBD fails, the failure is rethrown wrapped in SQLException. If the overload throws
	 * anything else, lista is never assigned, so the method returns null instead of a list.
	 * Example: a null dataInici makes getTime throw NullPointerException, which leads to a
	 * rollback and a null result.
	 */
	public List<Cert> llistaPerDates(Date dataInici, Date dataFi) throws SQLException {

		List<Cert> lista = null;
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
		// With auto-commit off, the read runs inside one transaction that the commit or rollback
		// below ends.
		con.setAutoCommit(false);

		try {
			lista = llistaPerDates(con, dataInici, dataFi);

			con.commit();
		} catch (SQLException e) {
			System.out.println("ERROR: Unexpected error: " + e.getMessage());
		} catch (Exception e) {
			con.rollback();
			System.out.println("ERROR (" + e.getClass() + "): " + e.getMessage());
		}
		AccesoBD.closeConnection(con);
		return lista;
	}

	/**
	 * Both dates must be non-null because getTime is called on each. Example: a certificate
	 * running from day 1 to day 365 matches the range day 10 to day 200, but not day 10 to day
	 * 400.
	 */
	public List<Cert> llistaPerDates(Connection con, Date dataIn, Date dataFin) {

		List<Cert> lista = new ArrayList<Cert>();

		String sql1 = "SELECT * FROM certificados WHERE (datainici <= ? AND datafi >= ? AND valido=true)";
		try {

			// setDate only accepts java.sql.Date, so each date is rebuilt from its millisecond
			// value.
			java.sql.Date inicial = new java.sql.Date(dataIn.getTime());
			java.sql.Date fin = new java.sql.Date(dataFin.getTime());
			PreparedStatement pst = con.prepareStatement(sql1);
			pst.clearParameters();
			pst.setDate(1, inicial);
			pst.setDate(2, fin);
			ResultSet rs = pst.executeQuery();

			while (rs.next()) {
				// Columns are read by position, so the table must keep the order of the Cert
				// constructor's arguments. A non-numeric serial throws NumberFormatException,
				// which reaches the caller's Exception branch.
				int serial = Integer.parseInt(rs.getString(1));
				String nom = rs.getString(2);
				String cognom1 = rs.getString(3);
				String cognom2 = rs.getString(4);
				java.util.Date dataInici = rs.getDate(5);
				java.util.Date dataFi = rs.getDate(6);
				boolean valido = rs.getBoolean(7);

				Cert cert = new Cert(serial, nom, cognom1, cognom2, dataInici, dataFi, valido);
				lista.add(cert);
			}

			pst.close();
			return lista;
		} catch (SQLException e) {
			System.out.println("ERROR: Unexpected error: " + e.getMessage());
			e.printStackTrace();
		}
		// This is reached only after an SQLException and returns the rows collected so far,
		// possibly none.
		return lista;
	}
}
