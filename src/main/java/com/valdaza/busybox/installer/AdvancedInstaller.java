package com.valdaza.busybox.installer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaza.busybox.installer.util.BinaryInstaller;
import com.valdaza.busybox.installer.util.CMDProcessor;
import com.valdaza.busybox.installer.util.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Installs a downloaded busybox (extra busybox_path) to install_location and links only the
 * applets checked in its list.
 */
public class AdvancedInstaller extends Activity {

	private DialogListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_installer);
		final String busyboxPath = getIntent().getStringExtra("busybox_path");
		final String location = getIntent().getStringExtra("install_location");
		String name = getIntent().getStringExtra("busybox_name");
		((TextView) findViewById(R.id.title)).setText(name);

		// The download runs to list its applets. Busybox takes the applet to run from its file's
		// name, so it runs through a link named busybox.
		String busybox = new File(getCacheDir(), "busybox").getPath();
		new CMDProcessor().sh.runWaitFor("chmod 755 \"" + busyboxPath + "\"; ln -sf \"" + busyboxPath + "\" \"" + busybox + "\"");
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String applet : Helpers.getBusyboxApplets(busybox)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("text", applet);
			item.put("checked", true);
			items.add(item);
		}
		mAdapter = new DialogListAdapter(this, true);
		mAdapter.setListItems(items);
		((ListView) findViewById(R.id.List)).setAdapter(mAdapter);

		((Button) findViewById(R.id.btn_install)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String binary = new File(location, "busybox").getAbsolutePath();
				boolean success = new BinaryInstaller(busyboxPath, location, "busybox").installBinary();
				if (success) {
					// One root shell links all the checked applets.
					StringBuilder links = new StringBuilder();
					for (HashMap<String, Object> item : mAdapter.getListItems()) {
						if (Boolean.TRUE.equals(item.get("checked"))) {
							links.append("ln -sf \"" + binary + "\" \"" + new File(location, (String) item.get("text")) + "\"\n");
						}
					}
					new CMDProcessor().su.runWaitFor(links.toString());
				}
				// The launcher's pages show the new install, as after a plain install.
				BusyboxInstaller installer = (BusyboxInstaller) BusyboxFragment.getData(1);
				if (installer != null) {
					installer.mBusyboxLocation = Helpers.getBinaryDir("busybox");
					installer.mBusyboxVersion = Helpers.getBusyboxVersion("busybox");
					installer.mSystemStorage = Helpers.getAvailableSystemStorage(AdvancedInstaller.this);
					installer.setSystemInfo();
				}
				AppletList applets = (AppletList) BusyboxFragment.getData(0);
				if (applets != null) {
					applets.reloadApplets();
				}
				Toast.makeText(AdvancedInstaller.this, getString(success ? R.string.binary_install_success
						: R.string.binary_install_failed, binary), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
