/*
 * One page of the intro help. newInstance stores a page number in the arguments, onCreate reads it
 * back into helpPage, and onCreateView inflates the layout for that page.
 */
package com.zalsarel.cyrador.splash.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalsarel.cyrador.R

class HelpFragment : Fragment() {
    private val sequenceKey = "sequence"

    var helpPage: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // getInt gives 0 when the key is absent, and 0 falls through to the first layout; with
            // no arguments at all, helpPage stays null.
            helpPage = getInt(sequenceKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = null
        // Pages 2, 3 and 4 get their own layouts. Null, 1 and any other number, such as 0 or 5,
        // show the first layout.
        if (helpPage == null || helpPage!! == 1) {
            view = inflater?.inflate(R.layout.fragment_help1, container, false)
        } else if (helpPage != null && helpPage!! == 2) {
            view = inflater?.inflate(R.layout.fragment_help2, container, false)
        } else if (helpPage != null && helpPage!! == 3) {
            view = inflater?.inflate(R.layout.fragment_help3, container, false)
        } else {
            if (helpPage != null && helpPage!! == 4) {
                view = inflater?.inflate(R.layout.fragment_help4, container, false)
            } else {
                view = inflater?.inflate(R.layout.fragment_help1, container, false)
            }
        }

        return view
    }

    companion object {
        fun newInstance(sequence: Int): HelpFragment {
            val fragment = HelpFragment()

            val bundle = Bundle()
            // Reuses the instance's private key so that it matches the one onCreate reads.
            bundle.putInt(fragment.sequenceKey, sequence)

            fragment.arguments = bundle
            return fragment
        }
    }
}
