/*
 * Exercises the add-company page, drawer position 2, against the server AppDriver starts for each
 * test. fill picks the provider and time zone through the app's list dialogs, types the name and
 * an optional login, clears earlier toasts and taps the update button. toastAfterTheServer then
 * waits until the button is enabled again and a toast has shown, and returns that toast's text.
 * The tests cover two companies saved and later offered on the save-device page, input refused
 * before any request, and the error for an unknown provider or a stopped server.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Add a company to a provider. */
@RunWith(RobolectricTestRunner.class)
public class AddCompanyTest extends AppDriver {

    private static void fill(View page, String company, String user, String password) {
        click(page, R.id.btnProvider_AddCompany);
        pickInDialog("North Star Transport");
        click(page, R.id.btnTimezone_AddCompany);
        pickInDialog("( GMT 5:30 )");
        type(page, R.id.Company_Name_Entry, company);
        type(page, R.id.UserNameForAddingCompany_entry, user);
        type(page, R.id.PassWordForAddingCompany_entry, password);
        // Reset before the tap, so a toast left from an earlier fill cannot satisfy the wait that
        // follows.
        ShadowToast.reset();
        click(page, R.id.UpdateButton);
    }

    private static String toastAfterTheServer(View page) {
        // The enabled button alone says nothing about the reply, so the wait also needs a toast
        // shown since the reset in fill.
        waitFor(() -> enabled(page, R.id.UpdateButton) && ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void companiesAddedWithNoLoginOrBothAreOfferedWhenSavingADevice() {
        NavigationDrawerActivity drawer = logIn();
        View page = open(drawer, 2);
        fill(page, "Zenith_Movers", "", "");
        assertEquals("Company Zenith_Movers added to North Star Transport", toastAfterTheServer(page));
        // A success clears the form, which the empty fields show.
        assertEquals("", text(page, R.id.Company_Name_Entry));
        fill(page, "Orbit-Cargo", "orbit", "pass1");
        assertEquals("Company Orbit-Cargo added to North Star Transport", toastAfterTheServer(page));
        assertEquals("", text(page, R.id.UserNameForAddingCompany_entry));
        assertEquals("", text(page, R.id.PassWordForAddingCompany_entry));

        // Position 1 is the save-device page; picking the same provider there fetches its
        // companies, which must now list both new ones beside the two already there, in
        // alphabetical order.
        View savePage = open(drawer, 1);
        click(savePage, R.id.btnProvider);
        pickInDialog("North Star Transport");
        SaveDeviceTest.waitForCompanies(savePage);
        ListAdapter offered = ((AutoCompleteTextView) savePage.findViewById(R.id.CompanyName_spinner)).getAdapter();
        List<String> companies = new ArrayList<>();
        for (int i = 0; i < offered.getCount(); i++) companies.add(offered.getItem(i).toString());
        assertEquals(List.of("Acme_Logistics", "BlueLine", "Orbit-Cargo", "Zenith_Movers"), companies);
    }

    @Test
    public void aBadNameOrAUserWithoutPasswordIsRefusedBeforeSending() {
        View page = open(logIn(), 2);
        // A name with a space, and a user given without a password, are each refused with their
        // own toast, and the button stays enabled.
        String[][] cases = {{"Zenith Movers", "", "", "Invalid Company Name."},
                {"Zenith_Movers", "zenith", "", "Either enter both username and password or none."}};
        for (String[] c : cases) {
            fill(page, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast().trim());
            assertTrue(enabled(page, R.id.UpdateButton));
        }
        // Typing over the picked zone: an empty value and a text that is not a listed zone both
        // fail the time-zone check.
        for (String zone : new String[] {"", "India"}) {
            type(page, R.id.timezone_spinner, zone);
            click(page, R.id.UpdateButton);
            assertEquals("Invalid Time Zone.", ShadowToast.getTextOfLatestToast().trim());
        }
    }

    @Test
    public void anUnknownProviderOrNoServerShowsAnErrorAndKeepsTheForm() {
        View page = open(logIn(), 2);
        click(page, R.id.btnTimezone_AddCompany);
        pickInDialog("( GMT 5:30 )");
        // The provider is typed instead of picked from the dialog, so the request carries a name
        // the app did not offer, and the reply is the generic error with the form kept.
        type(page, R.id.providers_spinner_for_add_company, "Nowhere Transport");
        type(page, R.id.Company_Name_Entry, "Zenith_Movers");
        ShadowToast.reset();
        click(page, R.id.UpdateButton);
        String error = "Unfortunately, something went wrong, please try again later";
        assertEquals(error, toastAfterTheServer(page));
        assertEquals("Zenith_Movers", text(page, R.id.Company_Name_Entry));

        // With the server stopped the request fails outright, giving the same error, and the typed
        // user stays in the form.
        server.stop();
        fill(page, "Zenith_Movers", "zenith", "pass1");
        assertEquals(error, toastAfterTheServer(page));
        assertEquals("zenith", text(page, R.id.UserNameForAddingCompany_entry));
    }
}
