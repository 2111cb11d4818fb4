/*
 * Shows areas as collapsible sticky-header sections whose rows are the area's lines, read straight
 * from list by section and position. setItems refills list and starts every section collapsed.
 * Latency tests and favourite toggles go out through the constructor callbacks with a completion
 * lambda, and their results come back with a profile id, section and position. A result is applied
 * only if that spot still holds a profile with that id. Latency text is stored on the profile in
 * yanchi, so rebinding shows it without a new test.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.byteclub.rocket.R
import de.blinkt.openvpn.model.AreaAndLine
import de.blinkt.openvpn.model.ServiceProfile
import de.blinkt.openvpn.views.stickyheaders.SectionedAdapter

/**
 * onLatencyTest and onItemFavouriteClick receive the profile, its section and position, and a
 * callback to invoke with the profile id, section, position and result.
 */
class  SelectLineSectionAdapter(val context: Context, val list: MutableList<AreaAndLine>,
                                var onLatencyTest: (ServiceProfile, Int, Int, (Int, Int, Int, Long?) -> Unit) -> Unit,
                                var onItemFavouriteClick: (ServiceProfile, Int, Int, (Int, Int, Int, Boolean) -> Unit) -> Unit,
                                var onItemClick: (ServiceProfile) -> Unit): SectionedAdapter() {

    /**
     * Clears the list instance given to the constructor in place, so the caller's list is emptied
     * too.
     */
    private fun clearItems(){
        list.clear()
        notifySectionsChanged()
    }
    /**
     * The given entries are copied in; null leaves the list empty.
     */
    fun setItems(list: List<AreaAndLine>?){
        clearItems()
        if (list != null) {
            this.list.addAll(list)
        }
        notifySectionsChanged()

        for(index in this.list.indices){
            setSectionCollapsed(index,true)
        }
    }
    fun getItems():List<AreaAndLine>{
        return list
    }

    /**
     * Every header stays pinned while its section scrolls.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return true
    }
    override fun getItemCountForSection(section: Int): Int {
        return list[section].lines.size
    }

    override fun getSectionCount(): Int {
        return list.size
    }

    override fun bindHeaderViewHolder(holder: SectionedAdapter.HeaderHolder, section: Int,
                                      headerType: Int)
    {
        val item = list[section]
        // The casts hold because onCreateHeaderViewHolder and onCreateItemViewHolder only create
        // these holder types.
        val headerViewHolder = holder as HeaderViewHolder
        headerViewHolder.bind(item)
        // The arrow is redrawn from the collapse state on each bind, so a recycled header shows
        // the right direction.
        headerViewHolder.setArrowIcon(isSectionCollapsed(section))
    }

    override fun bindItemViewHolder(holder: SectionedAdapter.ItemHolder, section: Int,
                                    positionInSection: Int, itemType: Int)
    {
        val item = list[section]
        val itemViewHolder = holder as ItemViewHolder
        itemViewHolder.bind(section, item,positionInSection)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): SectionedAdapter.HeaderHolder {
        // Headers and items share one row layout; each bind shows one half and hides the other.
        val binding = LineRowBinding.inflate(
            LayoutInflater.from(parent.context),parent,false
        )
        return HeaderViewHolder(this,binding)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): SectionedAdapter.ItemHolder {
        val binding = LineRowBinding.inflate(
            LayoutInflater.from(parent.context),parent,false
        )
        return ItemViewHolder(binding)
    }

    fun startLatencyTest(binding:LineRowBinding,profile: ServiceProfile,section: Int,position:Int){
        // Clears the old text and shows the spinner until the callback hands a result to
        // applyLatencyResult with this same binding.
        binding.tvLatency.text =""
        binding.pbLatency.visibility = View.VISIBLE
        onLatencyTest(profile,section,position){ id,atSection,atPosition,latency-> applyLatencyResult(binding,id,atSection,atPosition,latency) }
    }
    fun applyLatencyResult(binding:LineRowBinding,id:Int,section: Int,position:Int,latency:Long?){
        // The result is dropped if the profile now at that section and position has another id, as
        // when the list changed meanwhile; any exception, such as an index out of range, is
        // ignored.
        try{
            val profile =  list[section].lines[position]
            if (id == profile.id){
                binding.pbLatency.visibility = View.GONE
                // A null latency is stored as 1000. For example, latency = 230 shows "230ms" in
                // green, while latency = null shows "1000ms" in yellow.
                profile.yanchi = ""+(latency ?: 1000L)
                val latencyMs = profile.yanchi?.toIntOrNull() ?: 1000
                binding.tvLatency.text = profile.yanchi + "ms"
                // Green only for 0 to 499; 500 or more, or a negative value, turns yellow.
                if (latencyMs < 500 && latencyMs > -1)
                    binding.tvLatency.setTextColor(Color.GREEN)
                else
                    binding.tvLatency.setTextColor(Color.YELLOW)
            }
        }catch (e:Exception){}
    }

    inner class HeaderViewHolder(val adapter: SelectLineSectionAdapter, val binding:LineRowBinding)
        : SectionedAdapter.HeaderHolder(binding.root){
        fun bind(item: AreaAndLine){
            binding.layoutItem.visibility = View.GONE
            binding.layoutHeader.visibility = View.VISIBLE
            // Shows the area name followed by getCount() in parentheses.
            binding.tvAreaName.text = item.name +"("+ item.getCount()+")"
            binding.ivArrow.setOnClickListener { v->
                onHeaderClick(this,v)
            }
        }
        /**
         * collapsed true shows the down arrow and false shows the up arrow.
         */
        fun setArrowIcon(collapsed:Boolean){
            var drawableId = R.mipmap.ic_arrow_down
            if(!collapsed)
                drawableId = R.mipmap.ic_arrow_up
            binding.ivArrow.setImageDrawable(ContextCompat.getDrawable(binding.ivArrow.context,drawableId))
        }
        private fun onHeaderClick(holder:HeaderViewHolder,view: View){
            val adapterPosition = holder.bindingAdapterPosition
            // Maps the holder's adapter position to its section, flips that section's collapse
            // state and redraws the arrow from the new state.
            val sectionIdx = holder.adapter.getSectionForAdapterPosition(adapterPosition)
            holder.adapter.setSectionCollapsed(sectionIdx, !holder.adapter.isSectionCollapsed(sectionIdx))
            holder.setArrowIcon(holder.adapter.isSectionCollapsed(sectionIdx))
        }
    }
    inner class ItemViewHolder(val binding: LineRowBinding)
        : SectionedAdapter.ItemHolder(binding.root){
        fun bind(
            section: Int,
            area: AreaAndLine,
            linePosition: Int
        ){
            val profile =  area.lines[linePosition]
            binding.layoutItem.visibility = View.VISIBLE
            binding.layoutHeader.visibility = View.GONE
            binding.pbFavourite.visibility = View.GONE
            // Server name and line name are joined with no separator.
            binding.tvServerName.text = profile.serverName +profile.lineName
            binding.tvProvider.text = profile.provider
            // A stored latency is shown directly, otherwise a new test is started
            if(!profile.yanchi.isNullOrEmpty())
                // Stored text that does not parse as a number is shown as 1000; the id passed is
                // the profile's own, so the id check in applyLatencyResult passes while that spot
                // still holds this profile.
                applyLatencyResult(binding,profile.id,getSection(),getPositionInSection(),profile.yanchi?.toLongOrNull() ?: 1000L)
            else
                runLatencyTest(this,profile,section,linePosition)

            if(profile.isFavourite)
                binding.ivFavourite.setImageResource(R.mipmap.ic_star_full)
            else
                binding.ivFavourite.setImageResource(R.mipmap.ic_star_empty)

            // Tapping the latency starts a fresh test even when a value is stored.
            binding.tvLatency.setOnClickListener { v ->
                onItemLatencyClick(this,profile,section,linePosition,v)
            }
            binding.ivFavourite.setOnClickListener { v ->
                onFavouriteClick(this,profile,section,linePosition,v)
            }
            binding.root.setOnClickListener { v ->
                onRowClick(profile,v)
            }
        }
        private fun onItemLatencyClick(holder: ItemViewHolder, profile: ServiceProfile, section: Int,linePosition:Int,view: View){
            runLatencyTest(holder,profile,section,linePosition)
        }
        private fun runLatencyTest(holder:ItemViewHolder,profile: ServiceProfile, section: Int,linePosition:Int){
            startLatencyTest(holder.binding,profile,section,linePosition)
        }
        private fun onFavouriteClick(holder:ItemViewHolder,profile: ServiceProfile, section: Int,linePosition:Int,view: View){
            // The spinner stays until applyFavouriteResult gets a result for the same profile id.
            holder.binding.pbFavourite.visibility = View.VISIBLE
            onItemFavouriteClick(profile,section,linePosition){id,atSection,atPosition,favourite->applyFavouriteResult(holder,id,atSection,atPosition,favourite)}
        }
        private fun applyFavouriteResult(holder:ItemViewHolder,id:Int,section: Int,position:Int,favourite:Boolean){
            try{
                val profile =  getItems()[section].lines[position]
                if (id == profile.id){
                    holder.binding.pbFavourite.visibility = View.GONE
                    // Storing the flag on the profile keeps the star right when the row is
                    // rebound.
                    profile.isFavourite = favourite
                    if(profile.isFavourite)
                        holder.binding.ivFavourite.setImageResource(R.mipmap.ic_star_full)
                    else
                        holder.binding.ivFavourite.setImageResource(R.mipmap.ic_star_empty)
                }
            }catch (e:Exception){}
        }
        private fun onRowClick(profile: ServiceProfile,view: View){
            onItemClick(profile)
        }
    }
}
