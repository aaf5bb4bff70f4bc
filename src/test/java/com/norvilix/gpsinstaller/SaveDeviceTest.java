/*
 * Fills the save-device page, drawer position 1: provider from a dialog, then the companies
 * fetched for it, company and device type from dialogs or drop-downs, install date from a date
 * picker, then vehicle, IMEI and mobile. The first test saves a new IMEI, then sends the same one
 * again under another company and expects ResultPage to report it as registered. The others cover
 * a failed company fetch and local checks that list every mistake at once. waitForCompanies is
 * also used by AddCompanyTest.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Save a device to a company of a provider. */
@RunWith(RobolectricTestRunner.class)
public class SaveDeviceTest extends AppDriver {

    static final String NEW_IMEI = "356000000000099";

    /** Waits until the provider's companies are fetched and offered. */
    static void waitForCompanies(View page) {
        // Waiting on both conditions ties the wait to the fetch having filled the company field.
        waitFor(() -> enabled(page, R.id.SaveButton)
                && ((AutoCompleteTextView) page.findViewById(R.id.CompanyName_spinner)).getAdapter() != null);
    }

    @Test
    public void aGoodFormSavesTheDeviceAndTheSameImeiAgainIsRefused() {
        View page = open(logIn(), 1);
        // Asking for companies before a provider is picked is refused with a toast.
        click(page, R.id.btnCompanynew);
        assertEquals("Please select provider", ShadowToast.getTextOfLatestToast());

        click(page, R.id.btnProvider);
        pickInDialog("North Star Transport");
        waitForCompanies(page);
        pickInDropDown(page, R.id.CompanyName_spinner, "Acme_Logistics");
        click(page, R.id.btnDevice);
        pickInDialog("Teltonika FM 2200");
        click(page, R.id.etxt_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months count from zero, so month 11 is the twelfth month, as the expected
        // text shows.
        picker.updateDate(2026, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the dialog's callback write the chosen date into the field.
        idle();
        assertEquals("2026-12-01", text(page, R.id.etxt_date));
        type(page, R.id.VehicleNumber_entry, "KA05 MN 4321");
        type(page, R.id.GIMEI_entry, NEW_IMEI);
        type(page, R.id.MobileNumber_entry, "9876500000");
        click(page, R.id.SaveButton);
        assertEquals("Successfully Added the Device", resultText());

        // The second round picks the provider through its drop-down and the company through its
        // dialog, the other way round from the first.
        pickInDropDown(page, R.id.providers_spinner, "North Star Transport");
        waitForCompanies(page);
        click(page, R.id.btnCompanynew);
        pickInDialog("BlueLine");
        pickInDropDown(page, R.id.DeviceType_spinner, "Smart Tracker GT06");
        waitFor(() -> enabled(page, R.id.SaveButton));
        click(page, R.id.SaveButton);
        assertEquals("IMEI " + NEW_IMEI + " is already registered", resultText());
    }

    @Test
    public void withNoServerForTheCompaniesTheFormStaysUsable() {
        View page = open(logIn(), 1);
        // Stopping the server after the page opens makes only the company fetch fail.
        server.stop();
        ShadowToast.reset();
        click(page, R.id.btnProvider);
        pickInDialog("North Star Transport");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Unable to connect to the internet", ShadowToast.getTextOfLatestToast());
        // After the failure the button and the provider field are usable again and the progress
        // bar is gone.
        assertTrue(enabled(page, R.id.SaveButton));
        assertTrue(page.findViewById(R.id.providers_spinner).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.progressBarForCompanyNames).getVisibility());
    }

    @Test
    public void aFormWithMistakesListsEachInOneToastAndSendsNothing() {
        View page = open(logIn(), 1);
        // Only a vehicle with a # and a five-digit mobile are filled, so five checks fail, each
        // numbered in one toast.
        type(page, R.id.VehicleNumber_entry, "KA05#4321");
        type(page, R.id.MobileNumber_entry, "98765");
        click(page, R.id.SaveButton);
        assertEquals("1.Provider Id does not exists \n2.Company Does not exists \n"
                + "3.Vehicle Should not have special characters \n4.Enter Valid IMEI Number \n"
                + "5.Enter Valid Mobile Number \n", ShadowToast.getTextOfLatestToast());
        assertTrue(enabled(page, R.id.SaveButton));
        // No ResultPage starts, so no save reached the server.
        assertNull(nextStarted());
    }
}
