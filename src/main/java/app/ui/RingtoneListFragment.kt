/*
 * Builds one of two fixed lists of bundled sounds, each tagged with a duration read from its raw
 * resource, and shows them as a single-column grid in which one sound at a time can be previewed
 * or opened in UseRingtoneActivity. Which list is built depends on an int argument read in
 * onAttach before the view exists. Taps arrive from RingtoneAdapter as an action code and a
 * position. The tap handler and stopPlayback share mediaPlayer, playingSound and playingIndex, so
 * every new preview first tears down the previous one. A shared preview counter decides when a tap
 * goes to the host activity through RingtoneListener instead.
 */
package app.ui

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pribefen.lordoftheringsringtones.R
import com.pribefen.lordoftheringsringtones.Ringtone
import com.pribefen.lordoftheringsringtones.RingtoneState
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity
import kotlinx.coroutines.launch

/**
 * The host activity must implement RingtoneListener, since onViewCreated casts it without a check.
 */
class RingtoneListFragment: Fragment(R.layout.fragment_ringtone_list) {

    /**
     * Set in onViewCreated, so no tap can reach it before the view exists.
     */
    private lateinit var listener: RingtoneListener
    /**
     * 0 (TYPE_ALL) selects the longer list, and any other value selects the second list.
     */
    var fragmentType = 0
    /**
     * Holds the one live preview player, or null when nothing is loaded; stopPlayback is the only
     * place here that clears it.
     */
    @JvmField
    var mediaPlayer : MediaPlayer ?= null
    lateinit var mRecyclerView: RecyclerView
    /**
     * Raw resource id of the sound being previewed, or -1 when none; the tap handler compares it
     * to tell a second tap on the same row from a tap on another.
     */
    var playingSound = -1
    /**
     * Row of the last started preview; stopPlayback resets this row's state, so it must still
     * point at that row when playback stops.
     */
    var playingIndex = 0

    /**
     * The adapter receives this same list instance, so state changes made here show once the row
     * is notified.
     */
    @JvmField
    val ringtones = mutableListOf<Ringtone>()

    companion object {
        const val TYPE_ALL = 0
    }

    /**
     * Reads the type before onViewCreated runs; with no arguments the type stays 0 and the longer
     * list is shown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let { args ->
            fragmentType = args.getInt("extra fragment type")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stops any preview when the fragment leaves the foreground, so sound does not continue behind
     * another screen.
     */
    override fun onPause() {
        super.onPause()
        stopPlayback()
    }

    /**
     * Rebuilds the list, then wires the tap handler and layout; every entry starts in
     * RingtoneState.NORMAL.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listener = requireActivity() as RingtoneListener

        // The fragment outlives its view, so a view made again fills the list afresh.
        ringtones.clear()
        // Each readDuration call opens the resource on the calling thread, so building a list
        // reads the metadata of every file in it one after another.
        if(fragmentType == TYPE_ALL) {
            ringtones.add(Ringtone(R.raw.all_shall_fade,               "All Shall Fade",               readDuration(R.raw.all_shall_fade), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.arwen_river_spell,            "Arwen River Spell",            readDuration(R.raw.arwen_river_spell), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.a_storm_is_coming,            "A Storm Is Coming",            readDuration(R.raw.a_storm_is_coming), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.concerning_hobbits_1,         "Concerning Hobbits 1",         readDuration(R.raw.concerning_hobbits_1), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.concerning_hobbits_2,         "Concerning Hobbits 2",         readDuration(R.raw.concerning_hobbits_2), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.concerning_hobbits_8_bit,     "Concerning Hobbits 8 Bit",     readDuration(R.raw.concerning_hobbits_8_bit), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.concerning_hobbits_harp,      "Concerning Hobbits Harp",      readDuration(R.raw.concerning_hobbits_harp), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.concerning_hobbits_harp_2,    "Concerning Hobbits Harp 2",    readDuration(R.raw.concerning_hobbits_harp_2), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.evenstar,                     "Evenstar",                     readDuration(R.raw.evenstar), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.foundations_of_stone,         "Foundations Of Stone",         readDuration(R.raw.foundations_of_stone), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.gollum_ring,                  "Gollum Ring",                  readDuration(R.raw.gollum_ring), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.hobbit_song,                  "Hobbit Song",                  readDuration(R.raw.hobbit_song), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.isengard_theme,               "Isengard Theme",               readDuration(R.raw.isengard_theme), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.isengard_unleashed_1,         "Isengard Unleashed",           readDuration(R.raw.isengard_unleashed_1), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.lord_of_the_rings,            "Lord Of The Rings",            readDuration(R.raw.lord_of_the_rings), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.may_it_be,                    "May It Be 1",                  readDuration(R.raw.may_it_be), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.may_it_be_2,                  "May It Be 2",                  readDuration(R.raw.may_it_be_2), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.minas_tirith,                 "Minas Tirith",                 readDuration(R.raw.minas_tirith), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.misty_mountain_cold,          "Misty Mountain Cold",          readDuration(R.raw.misty_mountain_cold), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.osgiliath_invaded,            "Osgiliath Invaded",            readDuration(R.raw.osgiliath_invaded), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.song_of_durin,                "Song Of Durin",                readDuration(R.raw.song_of_durin), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.the_bridge_of_khazad_dum,     "The Bridge Of Khazad Dum",     readDuration(R.raw.the_bridge_of_khazad_dum), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.the_forbidden_pool,           "The Forbidden Pool",           readDuration(R.raw.the_forbidden_pool), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.the_las_march_of_the_ents,    "The Las March Of The Ents",    readDuration(R.raw.the_las_march_of_the_ents), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.the_riders_of_rohan,          "The Riders Of Rohan",          readDuration(R.raw.the_riders_of_rohan), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.the_white_rider,              "The White Rider",              readDuration(R.raw.the_white_rider), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.wraiths_on_wings,             "Wraiths On Wings",             readDuration(R.raw.wraiths_on_wings), 0, RingtoneState.NORMAL, 0))
        } else {
            ringtones.add(Ringtone(R.raw.fly_you_fools,                "Fly You Fools",                readDuration(R.raw.fly_you_fools), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.for_gondor_1,                 "For Gondor 1",                 readDuration(R.raw.for_gondor_1), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.for_gondor_2,                 "For Gondor 2",                 readDuration(R.raw.for_gondor_2), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.horn_of_saruman,              "Horn Of Saruman",              readDuration(R.raw.horn_of_saruman), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.horn_of_the_harad,            "Horn Of The Harad",            readDuration(R.raw.horn_of_the_harad), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.horn_of_the_high_elves,       "Horn Of The High Elves",       readDuration(R.raw.horn_of_the_high_elves), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.isildur,                      "Isildur",                      readDuration(R.raw.isildur), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.its_your_sam,                 "Its Your Sam",                 readDuration(R.raw.its_your_sam), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.i_see_you,                    "I See You",                    readDuration(R.raw.i_see_you), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.lothlorien_horn,              "Lothlorien Horn",              readDuration(R.raw.lothlorien_horn), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.mr_frodo,                     "Mr Frodo",                     readDuration(R.raw.mr_frodo), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.my_precious_1,                "My Precious 1",                readDuration(R.raw.my_precious_1), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.my_precious_2,                "My Precious 2",                readDuration(R.raw.my_precious_2), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.nazgul_scream_1,              "Nazgul Scream 1",              readDuration(R.raw.nazgul_scream_1), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.nazgul_scream_2,              "Nazgul Scream 2",              readDuration(R.raw.nazgul_scream_2), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.nobody_likes_you,             "Nobody Likes You",             readDuration(R.raw.nobody_likes_you), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.potatoes_1,                   "Potatoes 1",                   readDuration(R.raw.potatoes_1), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.potatoes_2,                   "Potatoes 2",                   readDuration(R.raw.potatoes_2), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.rohirrim_charge,              "Rohirrim Charge",              readDuration(R.raw.rohirrim_charge), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.samwise_promise,              "Samwise Promise",              readDuration(R.raw.samwise_promise), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.saruman_10_thousand,          "Saruman 10 Thousand",          readDuration(R.raw.saruman_10_thousand), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.second_breakfast,             "Second Breakfast",             readDuration(R.raw.second_breakfast), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.the_riders_of_rohan_short,    "The Riders Of Rohan Short",    readDuration(R.raw.the_riders_of_rohan_short), 0, RingtoneState.NORMAL, 0))
            ringtones.add(Ringtone(R.raw.you_shall_not_pass,           "You Shall Not Pass",           readDuration(R.raw.you_shall_not_pass), 0, RingtoneState.NORMAL, 0))
        }

        mRecyclerView = view.findViewById(R.id.fragment_ringtone_list_recycler_view)

        // Action 0 previews or stops a sound and action 1 opens the apply screen; the adapter
        // decides which code a tap sends.
        val adapter = RingtoneAdapter( { action, position ->

            when (action) {
                // play or stop the preview of the tapped ringtone
                0 -> {
                    // after more than 30 previews the host activity is notified instead
                    if(PromoState.counter > 30) {
                        // The check runs before the same-row test, so with the counter at 31 even
                        // a tap meant to stop a preview goes here, and playback still ends.
                        listener.onAction()
                        PromoState.counter = 0
                        stopPlayback()
                        return@RingtoneAdapter
                    }

                    val res = ringtones[position].sound_resource
                    // A tap counts as hitting the current preview when the same sound has a player
                    // that is playing or whose row is not NORMAL (for example LOADING). A second
                    // tap on a playing row gives true and only stops it; a tap on another row
                    // gives false and switches.
                    val isCurrent = res == playingSound && mediaPlayer != null &&
                            (mediaPlayer?.isPlaying ?: false || ringtones[position].RINGTONE_STATE != RingtoneState.NORMAL)

                    // Runs in both cases: it ends the old preview before a new one starts, and on
                    // its own it is the whole stop action.
                    stopPlayback()

                    if(!isCurrent) {
                        // Only previews that actually start are counted; taps that stop a preview
                        // leave the counter unchanged.
                        PromoState.counter ++
                        ringtones[position].RINGTONE_STATE = RingtoneState.LOADING

                        // MediaPlayer.create returns an already prepared player, which is why
                        // start() can follow at once.
                        mediaPlayer = MediaPlayer.create(requireContext(), res)
                        mediaPlayer!!.apply {
                            isLooping = false
                            // Both listeners get the fragment and this row's position, so they can
                            // act on the row that started the preview.
                            setOnCompletionListener( RingtoneCompletionListener(this@RingtoneListFragment, position) )
                            setOnPreparedListener(   RingtonePreparedListener(this@RingtoneListFragment, position) )
                            start()
                        }

                        // Recorded after the player exists, so the next tap's same-row test can
                        // match.
                        playingSound = res

                        playingIndex = position

                        // The coroutine is bound to the fragment's lifecycleScope and is cancelled
                        // when the fragment is destroyed.
                        lifecycleScope.launch {
                            runRingtoneListProgressLoop(res, position)
                        }
                    }
                }

                // open the screen for applying the ringtone
                1 -> {
                    // Ends any preview before leaving the screen, so it does not keep playing
                    // under the new activity.
                    stopPlayback()

                    val intent = Intent(requireActivity(), UseRingtoneActivity::class.java)
                    // Passes the whole entry to the new activity.
                    intent.putExtra("extra ringtone item", ringtones[position])
                    startActivity(intent)
                }
            }

        }, ringtones)

        mRecyclerView.adapter = adapter
        // With 12 spans and RingtoneSpanLookup giving each item all 12, the grid shows one item
        // per row.
        mRecyclerView.layoutManager = GridLayoutManager(requireContext(), 12, RecyclerView.VERTICAL, false)
        (mRecyclerView.layoutManager as GridLayoutManager).spanSizeLookup = RingtoneSpanLookup()
        mRecyclerView.setHasFixedSize(false)
        // Without an item animator, the one-row refresh from stopPlayback redraws in place with no
        // change animation.
        mRecyclerView.itemAnimator = null
    }

    /**
     * Safe to call when nothing plays: playingSound is reset to -1 and the rest is skipped because
     * mediaPlayer is null.
     */
    private fun stopPlayback() {
        // Cleared first, so after any stop no later tap can match the old sound as current.
        playingSound = -1

        mediaPlayer ?.let {
            // Uses playingIndex, so the row shown as playing goes back to NORMAL even when the tap
            // was on another row.
            ringtones[playingIndex].RINGTONE_STATE = RingtoneState.NORMAL
            // Refreshes only that one row, since no other row's state changed.
            mRecyclerView.adapter ?.notifyItemRangeChanged(playingIndex, 1)
            it.stop()
            it.release()
            it.setOnCompletionListener(null)
            it.setOnPreparedListener(null)
            // Nulling the field makes the next tap see no player and treat the tap as a new
            // preview.
            mediaPlayer = null
        }
    }

    /**
     * Implemented by the host activity, which is called when the preview counter passes 30.
     */
    interface RingtoneListener {
        fun onAction()
    }

    private class RingtoneSpanLookup : GridLayoutManager.SpanSizeLookup() {

        /**
         * Returns the grid's full span count of 12, so every position fills a whole row.
         */
        override fun getSpanSize(position: Int): Int {
            return 12
        }
    }

    /**
     * Returns the sound's length as a Long parsed from the metadata duration string; the file must
     * carry a duration tag, or the !! throws a NullPointerException.
     */
    private fun readDuration(soundResource: Int) : Long {
        // Builds an android.resource URI of the form scheme, package name, then the numeric
        // resource id, which MediaMetadataRetriever can open like a file.
        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(requireContext().packageName).appendPath(soundResource.toString()).build()

        val retriever = MediaMetadataRetriever()
        // Uses the application context for the data source, while requireContext() requires the
        // fragment to be attached.
        retriever.setDataSource(requireContext().applicationContext, uri)

        // MediaMetadataRetriever gives the duration in milliseconds as a string.
        val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        retriever.release()
        // The retriever is already released here, so only the extracted string is used.
        return durationStr!!.toLong()
    }
}
