/*
 * Drives the name and validity query servlets through doPost with an administrator request and a
 * byte-capturing response, then compares the set of serials in the downloaded text with the
 * serials of the rows expected to match.
 */
package peltaTro;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class ConsultesTest extends Proves {

	/** Serials de les línies de la consulta. */
	private static Set<Integer> serials(List<String> linies) {
		// Takes the first space-separated token of each line, which Cert.toString writes as the
		// serial. The set makes the comparison ignore row order, and an empty download gives an
		// empty set.
		Set<Integer> serials = new HashSet<Integer>();
		for (String linia : linies)
			serials.add(Integer.valueOf(linia.split(" ")[0]));
		return serials;
	}

	@Test
	public void perNomTrobaElNomIQualsevolCognom() throws Exception {
		int perNom = insereix("Roca", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
		int perCognom1 = insereix("Anna", "Roca", "Vila", data(2027, 1, 1), data(2028, 1, 1));
		int perCognom2 = insereix("Joan", "Garcia", "Roca", data(2027, 1, 1), data(2028, 1, 1));
		// The search text appears once as a first name, once as a first surname and once as a
		// second surname, so the query must check all three fields; the fourth row contains none
		// of them and must be left out.
		insereix("Marta", "Serra", "Font", data(2027, 1, 1), data(2028, 1, 1));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = resposta(bytes);
		new ConsultaNom().doPost(peticio("nom", "Roca"), response);
		verify(response).setHeader("Content-Disposition", "attachment;filename=ConsultaPerNom");
		assertEquals(Set.of(perNom, perCognom1, perCognom2), serials(linies(bytes)));
	}

	@Test
	public void perValidsDeixaForaElsRevocats() throws Exception {
		int valid = insereix("Anna", "Roca", "Vila", data(2027, 1, 1), data(2028, 1, 1));
		insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
		// After the second row is revoked, only the first is expected in the valid listing, and
		// the request needs no parameters.
		new RevocaCerti().revocarCert("Pere", "Mas", "Soler");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = resposta(bytes);
		new ConsultaValids().doPost(peticio(), response);
		verify(response).setHeader("Content-Disposition", "attachment;filename=ConsultaPerValids");
		assertEquals(Set.of(valid), serials(linies(bytes)));
	}
}
