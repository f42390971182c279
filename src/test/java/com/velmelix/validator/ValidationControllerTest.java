/*
 * Wraps a letter-and-digit validator inside a 6-to-11 length validator and runs
 * ValidationController over one CustomEditText. After each setText, performValidation reports the
 * message of the first rule that fails. The field's error flag follows the result.
 */
package com.velmelix.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velmelix.AevaTestRunner;
import com.velmelix.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AevaTestRunner.class)
public class ValidationControllerTest {

    /** The staff password rule of the login form: 6 to 11 characters holding letters and digits. */
    @Test
    public void passwordChainMarksTheFieldWithTheFirstBrokenRule() {
        CustomEditText password = new CustomEditText(RuntimeEnvironment.getApplication(), null);
        ValidationController controller = new ValidationController();
        controller.addValidation(password, new StringLengthBetweenValidator(
                new StringContainLetterAndNumberValidator(null, "letters and digits"), "6 to 11", 6, 11));

        // "abc1" has letters and digits but only four characters, so the outer length rule fails
        // first.
        password.setText("abc1");
        assertFalse(controller.performValidation());
        assertEquals("6 to 11", controller.getFirstError());
        assertTrue(password.isErrorStatus());

        // Eight letters pass the length rule, so the inner letters-and-digits rule is the one that
        // reports.
        password.setText("abcdefgh");
        assertFalse(controller.performValidation());
        assertEquals("letters and digits", controller.getFirstError());

        password.setText("abcd1234");
        assertTrue(controller.performValidation());
        // A passing run clears the error flag that the earlier failures set.
        assertFalse(password.isErrorStatus());
    }
}
