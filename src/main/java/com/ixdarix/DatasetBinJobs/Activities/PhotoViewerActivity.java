/*
 * Shows one bin job's photos in a Gallery and lets the user delete a photo from a long-press
 * context menu. onCreate finds the job from the "jobId" extra and builds an ImageAdapter from its
 * JobNumber. It keeps the adapter's own mImagePaths list, so Gallery positions used by clicks and
 * deletes index the same Uris the Gallery displays. Tapping an item toasts its file path. The
 * context menu entries come from a string array resource, and each entry's id is its index in that
 * array.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.ixdarix.Common.ImageAdapter;
import com.ixdarix.Common.PhotoManager;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;

import java.util.ArrayList;

public class PhotoViewerActivity extends Activity
{
	private static final String TAG = "PhotoViewerActivity";
	private ImageAdapter photoAdapter;
	/**
	 * Holds the same list object as the adapter's mImagePaths, so a Gallery position maps directly
	 * to a Uri here.
	 */
	private ArrayList<Uri> photoPaths;
	private int jobId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer);
        
        Intent intent = getIntent();
        // Falls back to 0 when the intent carries no "jobId", and the store is then asked for job
        // 0.
        jobId = intent.getIntExtra("jobId", 0);
        
        // The lines below read job.JobNumber straight away, so the store must return a job for
        // this id.
        BinJob job = Injection.provideBinJobStore().getBinJob(jobId);
        
        // Make an ImageAdapter for the job's photos and keep a reference to its image paths
        photoAdapter = new ImageAdapter(this, job.JobNumber);
        photoPaths = photoAdapter.mImagePaths;
        // Initialize a Gallery and set its adapter
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(photoAdapter);
        
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
				String path = photoPaths.get(position).getPath();
				Toast.makeText(PhotoViewerActivity.this, path, Toast.LENGTH_SHORT).show();
	        }
        });
        
        // Register Gallery with a context menu
        registerForContextMenu(gallery);
	}
	
	/**
     * Creates the context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
        if (view.getId() == R.id.gallery) 
        {
            menu.setHeaderTitle("Photo");
            String[] menuItems = getResources().getStringArray(R.array.photo_viewer_menu_items);
            for (int i = 0; i < menuItems.length; i++) 
            {
                // Each item uses its array index i as both id and order, and onContextItemSelected
                // uses that id to find the name again.
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        boolean result = true;
        
        int menuItemIndex = item.getItemId();
        String[] menuItems = getResources().getStringArray(R.array.photo_viewer_menu_items);
        // Item ids are indexes into this array, so the same resource must be read here as in
        // onCreateContextMenu, in the same order.
        String menuItemName = menuItems[menuItemIndex];
        
        try
        {
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        int photoPosition = info.position;
	        
	        // Only an entry whose text is exactly "Delete" does anything; any other entry still
	        // returns true.
	        if (menuItemName.equals("Delete"))
	        {
	        	String path = photoPaths.get(photoPosition).getPath();
	        	boolean photoDeleted = PhotoManager.deletePhoto(path);
	        	if (photoDeleted)
	        	{
	        		Toast.makeText(PhotoViewerActivity.this, "Photo deleted", Toast.LENGTH_SHORT).show();
	        		// Runs only when PhotoManager reports the file was deleted, so a failed delete
	        		// shows no toast and leaves the Gallery as it was.
	        		photoAdapter.notifyDataSetChanged();
	        	}
	        }
        }
        catch (Exception ex)
        {
        	// A failure such as an unexpected menu info type or an out-of-range position is
        	// logged, and the item is still reported as handled.
        	Log.e(TAG, ex.getMessage(), ex);
        }
        
        return result;
    }
}
