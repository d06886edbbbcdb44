/*
 * Shows a list of apps read from a remote text file. A background coroutine downloads the file,
 * turns every three lines into an item and drops this app's own entry. It then reveals the list on
 * the main thread and hides the loading views. Tapping an item of kind 0 opens its store page.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pribefen.lordoftheringsringtones.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

import javax.net.ssl.HttpsURLConnection

class PromotionFragment() : Fragment(R.layout.fragment_promotion) {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Shared by the adapter and the click lambda; it is filled in the background coroutine and
        // announced to the adapter once, on the main thread.
        val items = ArrayList<PromotionItem>()
        val recyclerView: RecyclerView = view.findViewById(R.id.promotion_recycler_view)
        val adapter = PromotionAdapter({ kind, position ->
            if (kind == 0) {
                val context = requireContext()
                val appPackage = items[position].appPackage
                try {
                    context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)).setPackage("com.android.vending")
                    )
                } catch (e: ActivityNotFoundException) {
                    // Without the store app, the same package is opened as a web page.
                    context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage))
                    )
                }
            }
        }, items)
        recyclerView.run {
            this.adapter = adapter
            // Twelve spans per row; PromotionSpanSizeLookup gives each item all twelve, so each
            // row holds one item.
            val gridLayoutManager = GridLayoutManager(requireContext(), 12, RecyclerView.VERTICAL, false)
            layoutManager = gridLayoutManager
            gridLayoutManager.spanSizeLookup = PromotionSpanSizeLookup()
            setHasFixedSize(true)
            itemAnimator = null
        }

        // Tied to the fragment's lifecycle, so the download is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val connection = URL("https://promotions.example/apps.txt").openConnection() as HttpsURLConnection
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val lines = ArrayList<String>()
                var line: String?
                while (true) {
                    line = reader.readLine()
                    if (line == null) break
                    lines.add(line)
                }
                reader.close()
                connection.disconnect()
                // each app takes three lines; the third is its package name
                for (i in 0 until lines.size - 2 step 3) {
                    // Skips the entry whose package is this app's own.
                    if (lines[i+2] != requireContext().packageName) {
                        items.add(PromotionItem(lines[i], lines[i+1], lines[i+2]))
                    }
                }
                // Views and the adapter are touched only on the main thread.
                withContext(Dispatchers.Main) {
                    recyclerView.visibility = View.VISIBLE
                    view.findViewById<ProgressBar>(R.id.loading_progress_bar).visibility = View.GONE
                    view.findViewById<TextView>(R.id.loading_text_view).visibility = View.GONE
                    adapter.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                // Network or read failures leave the loading views shown.
                Log.d("naujadaras", "cant load apps.txt: ${e.message}")
            } catch (e: Exception) {
                Log.d("naujadaras", "loaded apps.txt, but something else went off: ${e.message}")
            }
        }
    }


}
