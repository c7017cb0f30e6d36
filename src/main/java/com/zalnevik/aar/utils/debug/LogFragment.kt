/*
 * Lists DebugLogBuffer entries, filtered by log level and by text. A level button or a text edit
 * replaces its filter and calls refresh, which reads the buffer again, applies both filters and
 * scrolls to the end. Clear empties the buffer and resets both filters.
 */
package com.zalnevik.aar.utils.debug

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnevik.aar.R
import com.zalnevik.aar.databinding.FragmentLogBinding

class LogFragment : Fragment(R.layout.fragment_log) {

    /**
     * Cleared in onDestroyView because the fragment can outlive its view; reading binding while no
     * view exists throws.
     */
    private var _binding: FragmentLogBinding? = null
    private val binding get() = _binding!!

    private val adapter = LogAdapter()

    /**
     * Starts with all four levels, matching the All button that onViewCreated marks as selected.
     */
    private var currentFilter: Set<String> = setOf("D", "I", "W", "E")
    private var textFilter: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        _binding = FragmentLogBinding.bind(view)

        binding.recyclerLogs.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerLogs.adapter = adapter

        refresh()

        updateFilterButtons(binding.btnAll)

        binding.edtFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textFilter = s?.toString() ?: ""
                refresh()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.btnAll.setOnClickListener {
            currentFilter = setOf("D", "I", "W", "E")
            updateFilterButtons(binding.btnAll)
            refresh()
        }

        binding.btnD.setOnClickListener {
            currentFilter = setOf("D")
            updateFilterButtons(binding.btnD)
            refresh()
        }

        binding.btnI.setOnClickListener {
            currentFilter = setOf("I")
            updateFilterButtons(binding.btnI)
            refresh()
        }

        binding.btnW.setOnClickListener {
            currentFilter = setOf("W")
            updateFilterButtons(binding.btnW)
            refresh()
        }

        binding.btnE.setOnClickListener {
            currentFilter = setOf("E")
            updateFilterButtons(binding.btnE)
            refresh()
        }

        // setText may fire afterTextChanged, which refreshes from the now-empty buffer.
        binding.btnClear.setOnClickListener {
            DebugLogBuffer.clear()
            adapter.submit(emptyList())
            binding.edtFilter.setText("")
            textFilter = ""
            currentFilter = setOf("D", "I", "W", "E")
            updateFilterButtons(binding.btnAll)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun refresh() {
        // Both filters must pass. With currentFilter {"W"} and textFilter "net", a W entry tagged
        // "Network" is kept, but a D entry is dropped. Blank text keeps every entry of the chosen
        // levels.
        val logs = DebugLogBuffer
            .getByLevels(currentFilter)
            .filter {
                (textFilter.isBlank()) ||
                it.message.contains(textFilter, ignoreCase = true) ||
                it.tag.contains(textFilter, ignoreCase = true)
            }

        adapter.submit(logs)

        // An empty list is skipped, since scrolling to position -1 is not valid.
        if (adapter.itemCount > 0) {
            binding.recyclerLogs.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Clears every level button first, so only the pressed one ends up selected.
     */
    private fun updateFilterButtons(selected: View) {
        listOf(
            binding.btnAll,
            binding.btnD,
            binding.btnI,
            binding.btnW,
            binding.btnE
        ).forEach { it.isSelected = false }

        selected.isSelected = true
    }
}
