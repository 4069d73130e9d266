/*
 * Binds the files picked for upload into a RecyclerView, one cell per UploadFileItem, each showing
 * an icon and a size badge. For every bind it asks FileUploadHelper.getMediaFileContext for a
 * local File behind the item's URI. It then picks a preview from the file extension and formats
 * the file length. The list and helper are kept by reference, so changes to the list appear only
 * after the caller notifies the adapter.
 */
package com.fenvetor.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivia.common.model.MediaFileContext;
import com.syvivia.common.model.UploadFileItem;
import com.fenvetor.app.R;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    /**
     * Read by position on every bind, so its order is the on-screen order.
     */
    public final List<UploadFileItem> items;
    /**
     * Resolves each item's URI to a local file; for content URIs with no real path it copies the
     * stream to a new temporary file on each call.
     */
    public final FileUploadHelper uploadHelper;

    public FileAdapter(List<UploadFileItem >items, FileUploadHelper uploadHelper) {
        this.items = items;
        this.uploadHelper = uploadHelper;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        UploadFileItem item = items.get(position);
        // Binding runs on the main thread, so any temp-file copy the helper makes happens there
        // too.
        MediaFileContext mf = uploadHelper.getMediaFileContext(item.uri);
        String path = mf.file.getPath();
        // Lowercasing lets "PHOTO.JPG" match the ".jpg" test.
        String lower = path.toLowerCase();
        // The branches are tested in order, and the first match wins.
        if (
                lower.endsWith(".jpg") ||
                        lower.endsWith(".jpeg") ||
                        lower.endsWith(".png") ||
                        lower.endsWith(".gif") ||
                        lower.endsWith(".bmp") ||
                        lower.endsWith(".webp")
        ) {
            // IMAGE → full thumbnail
            Bitmap bmp = BitmapFactory.decodeFile(path);
            // BitmapFactory.decodeFile returns null for a file it can't decode, so the ImageView
            // ends up cleared rather than throwing.
            holder.icon.setImageBitmap(bmp);
        } else if (
                lower.endsWith(".mp3") ||
                        lower.endsWith(".m4a") ||
                        lower.endsWith(".wav") ||
                        lower.endsWith(".aac") ||
                        lower.endsWith(".ogg") ||
                        lower.endsWith(".3gp") ||
                        lower.endsWith(".flac") ||
                        lower.endsWith(".amr") ||
                        lower.endsWith("recorded_audio.mp4")
        ) {
            // AUDIO → music icon
            holder.icon.setImageResource(R.drawable.ic_audio);
        } else if (
                lower.endsWith(".mp4") ||
                        lower.endsWith(".3gp") ||
                        lower.endsWith(".mkv") ||
                        lower.endsWith(".avi") ||
                        lower.endsWith(".mov") ||
                        lower.endsWith(".wmv")
        ) {
            // VIDEO → generate a frame thumbnail
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // ThumbnailUtils returns null when no frame can be read from the file.
            if (thumb != null) {
                holder.icon.setImageBitmap(thumb);
            } else {
                // fallback
                holder.icon.setImageResource(R.drawable.ic_videocam);
            }
        } else {
            // everything else → generic file icon
            holder.icon.setImageResource(R.drawable.ic_file);
        }

        // File.length() gives 0 for a missing file, which shows as "0 KB".
        long length = mf.file.length();
        // 1048576 bytes (1 MiB) is the cut-over point: 2621440 bytes gives "2.5 MB", and 524288
        // bytes gives 524288/1024 = "512 KB". String.format uses the default locale, so digits and
        // the decimal sign follow the device language.
        String sizeString = length >= 1048576L
                ? String.format("%.1f MB", length / 1048576.0)
                : String.format("%.0f KB", length / 1024.0);
        holder.sizeBadge.setText(sizeString);
        holder.sizeBadge.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ViewHolder holds same views you defined in item_file.xml
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView sizeBadge;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            // The ids must exist in item_file, or findViewById returns null and binding throws.
            icon = itemView.findViewById(R.id.ivFileIcon);
            sizeBadge = itemView.findViewById(R.id.tvFileSizeBadge);
        }
    }
}
