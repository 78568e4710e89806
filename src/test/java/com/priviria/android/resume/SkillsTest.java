/*
 * Tests the Skills screen, row 3 of My Resume: loading, editing and saving the member's skills,
 * and a save the backend refuses for lack of a login.
 */
package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priviria.android.R;
import com.priviria.android.ui.activity.SkillsActivity;

import org.junit.Test;

public class SkillsTest extends ResumeTest {

    /** Skills with the member's skills loaded. */
    private static SkillsActivity openLoaded() {
        SkillsActivity skills = openSection(3, SkillsActivity.class);
        // The spoken languages field is the marker that the loaded skills have arrived.
        waitFor("the skills", () -> text(skills, R.id.skill_spokenlanguage_edittext).equals("Cantonese, English"));
        return skills;
    }

    @Test
    public void loadEditAndSave() throws Exception {
        SkillsActivity skills = openLoaded();
        assertEquals("MS Office", text(skills, R.id.skill_computerskills_edittext));
        assertEquals("", text(skills, R.id.skill_other_edittext));
        type(skills, R.id.skill_computerskills_edittext, "MS Office, SAP");
        type(skills, R.id.skill_other_edittext, "Driving licence");
        skills.findViewById(R.id.skill_save_button).performClick();
        confirmDialog("Skills info saved.");
        assertTrue(skills.isFinishing());
        // EngType, not edited here, is expected to stay 50.
        assertEquals("MS Office, SAP|Driving licence|50", fields(member().getJSONObject("Skills"), "Computer", "Others",
                "EngType"));
    }

    @Test
    public void aRefusedSaveShowsTheBackendsMessage() throws Exception {
        SkillsActivity skills = openLoaded();
        member().remove("Token"); // the login ended at the backend
        skills.findViewById(R.id.skill_save_button).performClick();
        waitFor("the refusal", () -> "Please log in again.".equals(dialogMessage()));
        // Unlike the refused Personal Details save, a refused Skills save shows the backend's
        // message and keeps the screen open.
        assertFalse(skills.isFinishing());
    }
}
