package com.obnevio.ocr.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ocr.bean.OcrImage
import com.obnevio.ocr.identify.OcrIdentifyPresenter
import com.obnevio.ocr.identify.ResultCallback
import ocr.OcrEngine

/**
 * The recognition results of several images. OcrEngine starts it with the image paths
 * (EXTRA_OCR_IMGS) and whether it was started from a note (EXTRA_FROM_NOTE). Each image is
 * recognised through OcrIdentifyPresenter and listed with its text as its result arrives; images
 * with text (type 1) start selected. The button hands the selected images to
 * OcrEngine.deliverResults, which saves them as a new note or returns them to the note, and
 * finishes this screen.
 */
class OcrIdentifyListActivity : AppCompatActivity(), ResultCallback {

    private val images = ArrayList<OcrImage>()
    private val adapter = ImageAdapter()
    private lateinit var presenter: OcrIdentifyPresenter
    private lateinit var progress: View
    private var pending = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_identify_list)
        progress = findViewById(R.id.ocr_identify_progress)
        val list = findViewById<RecyclerView>(R.id.ocr_identify_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val done = findViewById<Button>(R.id.ocr_identify_done)
        // From a note the images go back into it; otherwise they are saved as a new note.
        done.setText(if (intent.getBooleanExtra("EXTRA_FROM_NOTE", false)) R.string.done else R.string.save)
        done.setOnClickListener { deliverSelected() }

        val paths = intent.getStringArrayListExtra("EXTRA_OCR_IMGS") ?: arrayListOf()
        pending = paths.size
        progress.visibility = if (pending > 0) View.VISIBLE else View.GONE
        presenter = OcrIdentifyPresenter(this)
        presenter.identifyAll(paths)
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    /** One result per image, in list order; the progress hides after the last one. */
    override fun onResult(code: Int, path: String?, ocrImage: OcrImage?) {
        pending--
        if (pending <= 0) {
            progress.visibility = View.GONE
        }
        if (ocrImage != null) {
            ocrImage.isSelected = ocrImage.type == 1
            images.add(ocrImage)
            adapter.notifyItemInserted(images.size - 1)
        }
    }

    /** Only for images announced through emitImage, which this screen does not use. */
    override fun onImageReady(ocrImage: OcrImage?) = Unit

    private fun deliverSelected() {
        val selected = ArrayList(images.filter { it.isSelected })
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.ocr_toast_please_select_one_item, Toast.LENGTH_SHORT).show()
            return
        }
        OcrEngine.getInstance().deliverResults(selected)
    }

    private class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val check: CheckBox = itemView.findViewById(R.id.ocr_item_check)
        val thumbnail: ImageView = itemView.findViewById(R.id.ocr_item_thumbnail)
        val text: TextView = itemView.findViewById(R.id.ocr_item_text)
    }

    private inner class ImageAdapter : RecyclerView.Adapter<ImageHolder>() {
        override fun getItemCount(): Int = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder =
            ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ocr_identify, parent, false))

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            val image = images[position]
            holder.thumbnail.setImageBitmap(image.thumbnail)
            // Type 2 is a failed recognition, type 3 an image without text.
            when (image.type) {
                2 -> holder.text.setText(R.string.ocr_identify_failed)
                3 -> holder.text.setText(R.string.ocr_identify_no_text)
                else -> holder.text.text = image.text
            }
            holder.check.setOnCheckedChangeListener(null)
            holder.check.isChecked = image.isSelected
            holder.check.setOnCheckedChangeListener { _, checked -> image.isSelected = checked }
        }
    }
}
