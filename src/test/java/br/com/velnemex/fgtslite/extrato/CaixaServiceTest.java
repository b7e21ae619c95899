/*
 * Tests CaixaService's user-data calls against the local server the base class starts for each
 * test, using the base class's PIS and password. One test needs a full login to come back as user
 * data with no error. The other sends an instance id the server never issued and checks that the
 * server's own message reaches onError unchanged.
 */
package br.com.velnemex.fgtslite.extrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import br.com.velnemex.fgtslite.StandInTestBase;
import br.com.velnemex.fgtslite.StartApp;
import br.com.velnemex.fgtslite.model.user.UserData;

public class CaixaServiceTest extends StandInTestBase {

    /**
     * Holds whichever callback fired. The tests read the fields only after await returns true,
     * which StartApp.idleUntil reports for the condition that either field is set, with a 15000
     * limit.
     */
    private static class Result implements ResultCallback<UserData> {
        UserData user;
        String error;

        @Override
        public void onSuccess(UserData result) {
            user = result;
        }

        @Override
        public void onError(String message) {
            error = message;
        }

        boolean await() {
            return StartApp.idleUntil(() -> user != null || error != null, 15000);
        }
    }

    @Test
    public void theChallengeIsAnsweredWithItsInstanceIdThenTheUserDataComes() {
        Result result = new Result();
        // The asserts need no error, a user with the expected name and PIS, and a non-empty
        // certificate, so this single call must complete the whole exchange by itself.
        CaixaService.getInstance().fetchUserDataWithChallenge(PIS, SENHA, result);

        assertTrue(result.await());
        assertNull(result.error);
        assertEquals("MARIA APARECIDA DA SILVA", result.user.getNomeUsuario());
        assertEquals(PIS, result.user.getUserId());
        assertFalse(result.user.getCertificacao().isEmpty());
    }

    @Test
    public void anErrorInTheUserDataIsPassedOnWithTheServersMessage() {
        Result result = new Result();
        // The credentials are valid, so the session-expired text, rather than the wrong-login one,
        // shows that the unknown instance id was turned down.
        CaixaService.getInstance().fetchUserDataByInstance("not-handed-out", PIS, SENHA, result);

        assertTrue(result.await());
        assertEquals("Sessão expirada. Entre novamente.", result.error);
    }
}
