/*
 * Tests the dashboard tiles and the side-menu deliver entry that scan one item and send it. Each
 * test checks the dialog text and then the item's holder, status and project in the backend. Place
 * ends on a project list, which placeAndListProjects reaches and pick selects from by name. The
 * last test switches GPS off and checks that the location tiles ask for it instead of scanning.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.ListView;

import com.fennenix.model.ProjectModel;
import com.fennenix.view.MainActivity;
import com.fennenix.view.ProjectListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard tiles that scan an item and send it: deliver, place, pick up, change user; and GPS off. */
public class TileActionsTest extends Screens {

	@Test
	public void deliveryTileReturnsTheItemHeld() throws Exception {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Delivery");
		assertEquals("Laser level is delivered.", dialogAfter(() -> scan(main, "EQ-1003")));
		// Holder 0 means the item is free again.
		assertEquals(0, backend.equipment("EQ-1003").getInt("holder"));
		assertEquals("delivery", backend.lastLog().getString("action"));
	}

	@Test
	public void sideMenuDeliverReturnsAnItem() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		// The side menu's deliver entry goes straight to the scan, without the tile.
		click(main, R.id.left_menu_txt_deliver);
		assertEquals("Generator is delivered.", dialogAfter(() -> scan(main, "EQ-1004")));
		assertEquals(0, backend.equipment("EQ-1004").getInt("holder"));
	}

	@Test
	public void placeTileAssignsThePickedProject() throws Exception {
		ProjectListActivity projects = placeAndListProjects();
		pick(projects, "Bryggen");
		assertEquals("Drill is placed.", dialogAfter(() -> click(projects, R.id.project_list_btn_done)));
		// project_id is kept as a string; "2" is the id of the project picked.
		assertEquals("2", backend.equipment("EQ-1001").getString("project_id"));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(true, projects.isFinishing());
	}

	@Test
	public void placeWithoutAPickOnlyShowsTheMessage() throws Exception {
		ProjectListActivity projects = placeAndListProjects();
		assertEquals("Drill is placed.", dialogAfter(() -> click(projects, R.id.project_list_btn_done)));
		// Done with no project picked still leaves the item placed by the Place scan, with no
		// project set.
		assertEquals("placed", backend.equipment("EQ-1001").getString("status"));
		assertEquals("", backend.equipment("EQ-1001").getString("project_id"));
	}

	@Test
	public void placeOfAnItemTakenMeanwhileNotifiesAboutTheItem() throws Exception {
		ProjectListActivity projects = placeAndListProjects();
		// The item is given to user 3 after it was placed, so assigning the project meets another
		// holder.
		backend.equipment("EQ-1001").put("holder", 3).put("status", "in use");
		pick(projects, "Storgata 5");
		assertEquals("Drill is held by Per Olsen.", choicesAfter(() -> click(projects, R.id.project_list_btn_done), "Notify", "Reserve"));
		assertEquals("Per Olsen is notified.", dialogAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)));
		// The newest notification of user 3 carries the scanned item's code.
		assertEquals("EQ-1001", backend.notifications(3).get(backend.notifications(3).size() - 1).getString("equip_id"));
	}

	@Test
	public void pickUpTileTakesAPlacedItem() throws Exception {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Pick up");
		assertEquals("Generator is picked up.", dialogAfter(() -> scan(main, "EQ-1004")));
		// 2 is the logged-in account's id.
		assertEquals(2, backend.equipment("EQ-1004").getInt("holder"));
	}

	@Test
	public void changeUserTileTakesOverFromAColleague() throws Exception {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Change user");
		assertEquals("You hold Angle grinder now.", dialogAfter(() -> scan(main, "EQ-1005")));
		assertEquals(2, backend.equipment("EQ-1005").getInt("holder"));
	}

	@Test
	public void withGpsOffTheLocationTilesAskForIt() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		// With the GPS provider off, each location tile shows the grant-location alert, which is
		// dismissed before the next tile is tried.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		for (String tile : new String[] {"Take away", "Delivery", "Place"}) {
			assertEquals(main.getString(R.string.alert_grant_location), dialogAfter(() -> tapTile(main, tile)));
			clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		// None of the three tiles started a scan.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	/** Ola places the free drill with the Place tile and gets the project list. */
	private ProjectListActivity placeAndListProjects() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Place");
		scan(main, "EQ-1001");
		// The list is started only after the scan's reply comes in, so the test waits for it
		// before taking it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, ProjectListActivity.class);
	}

	/**
	 * Clicks every row whose name matches, passing no view and the row's index as both position
	 * and id.
	 */
	private static void pick(ProjectListActivity projects, String name) {
		ListView list = (ListView) projects.findViewById(R.id.project_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ProjectModel) list.getAdapter().getItem(i)).getName().equals(name))
				list.performItemClick(null, i, i);
		}
	}
}
