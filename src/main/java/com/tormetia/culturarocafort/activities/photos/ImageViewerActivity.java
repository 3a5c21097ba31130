package com.tormetia.culturarocafort.activities.photos;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.tormetia.culturarocafort.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image full size. Its address arrives as the "url" string extra (post and event
 * viewers).
 */
public class ImageViewerActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity);

		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ImageView image = (ImageView) findViewById(R.id.image_viewer_image);
		String url = getIntent().getStringExtra("url");

		// The viewers stand for a missing image with this resource address, as PostViewerFragment
		// shows it.
		if ("assets://images/placeholder.png".equals(url)) {
			image.setImageResource(R.drawable.placeholder_big);
		} else if (url != null && url.length() > 0) {
			Picasso.with(getApplicationContext()).load(url)
					.placeholder(R.drawable.ic_launcher)
					.error(R.drawable.ic_launcher).into(image);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
