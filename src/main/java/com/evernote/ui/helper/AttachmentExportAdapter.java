/*
 * Backs a list of attachments offered for export, where each row shows an icon, a file name and a
 * formatted size, and rows can be checked and unchecked. Two lists are read by the same index. The
 * attachment list sets the row count, the file name and the fallback icon. The selection list
 * holds the check flag, the size shown and whether to use the attachment's own thumbnail.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.util.FileSizeFormatter;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers toggle rows by position and then read the checked rows back as int values or as guids.
 */
public class AttachmentExportAdapter extends BaseAdapter {
	Context context;
	/**
	 * Must have an entry for every index of the attachment list, since getView reads it at the
	 * same position.
	 */
	List<AttachmentItem> selections;
	List<Attachment> attachments;

	public static class AttachmentItem {
		/**
		 * Every item starts unchecked, because selected is left at the boolean default.
		 */
		public AttachmentItem(String guid, int length, boolean useThumb) {
			super();
			this.guid = guid;
			this.length = length;
			this.useThumbnail = useThumb;
		}

		public String guid;
		boolean selected;
		int length;
		boolean useThumbnail;
	}

	public static final String[] ATTACHMENT_PROJECTION = new String[] {
			"guid", "filename",
			"mime", "length",
			"hash", 
			"cached"
	};

	public static final String[] ATTACHMENT_COLUMNS = new String[] {
			"guid", "filename",
			"mime", "length",
			"hash", "cached"
	};

	public AttachmentExportAdapter(Context context, List<Attachment> attachments,
			List<AttachmentItem> selections) {
		super();
		this.context = context;
		this.attachments = attachments;
		this.selections = selections;
	}

	/**
	 * Collects the length of each checked item in list order and unboxes them into an int array;
	 * with nothing checked it returns an empty array.
	 */
	public int[] getCheckedIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		int size = selections.size();
		for (int i = 0; i < size; i++) {
			if (selections.get(i).selected)
				ids.add(selections.get(i).length);
		}
		int[] retIds = new int[ids.size()];
		int size2 = ids.size();
		for (int i = 0; i < size2; i++) {
			retIds[i] = ids.get(i);
		}
		return retIds;
	}
	
	/**
	 * Returns the guids of the checked items in list order, or an empty array when none are
	 * checked.
	 */
	public String[] getCheckedGuids() {
		ArrayList<String> ids = new ArrayList<String>();
		int size = selections.size();
		for (AttachmentItem item : selections) {
			if (item.selected)
				ids.add(item.guid);
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Toggle the selected state of an item
	 * 
	 * @param pos
	 *            Item position to change
	 */
	public void toggleSelection(int pos) {
		// The position must be a valid index into the selection list, or get throws.
		selections.get(pos).selected =  !selections.get(pos).selected ;
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int i) {
		return attachments.get(i);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id, so ids are only stable while the list does not
		// change.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Attachment att = attachments.get(position);
		AttachmentItem item = selections.get(position);
		ViewGroup itemView;

		// Reuses a recycled row when the list offers one, and inflates the layout only when there
		// is none.
		if (convertView == null) {
			itemView = (ViewGroup) View.inflate(context,
					R.layout.export_resources_item, null);
		} else {
			itemView = (ViewGroup) convertView;
		}

		// grab handles
		ImageView icon = ((ImageView) itemView.findViewById(R.id.icon));
		TextView title = ((TextView) itemView.findViewById(R.id.title));
		TextView size = ((TextView) itemView.findViewById(R.id.size));

		Bitmap thumb = null;

		// When the item asks for a thumbnail, the attachment's own default thumbnail is shown.
		// Otherwise a generic icon is chosen from mType: 1, 4, 9, 11 and 13 get the picture icon,
		// 3 and 5 the video icon, 2 and 6 the audio icon, and any other value the file icon.
		if (item.useThumbnail) {
			thumb = att.getDefaultThumbnail();
		} else {
			switch (att.mType) {
			case 1:
			case 4:
			case 9:
			case 11:
			case 13:
				thumb = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_thumb_picture);
				break;
			case 3:
			case 5:
				thumb = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_thumb_video);
				break;
			case 2:
			case 6:
				thumb = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_thumb_audio);
				break;
			default:
				thumb = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_thumb_file);
				break;
			}
		}

		icon.setImageBitmap(thumb);

		title.setText(att.mFileName);
		// The size comes from the selection item's length, not from the attachment.
		size.setText(FileSizeFormatter.format(
				this.selections.get(position).length));
		
		return itemView;
	}

}
