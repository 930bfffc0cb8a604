// Stand-in for Minecraft's chat components: text with a style and appended parts. Shown as text,
// colour codes left out, each clickable part followed by its command in braces.
package net.minecraft.network.chat

interface Component {
    /** The plain text of this part and all appended ones. */
    val string: String

    companion object {
        fun literal(text: String) = MutableComponent(text)
    }
}

class MutableComponent(private val text: String) : Component {
    private var style = Style.EMPTY
    private val siblings = mutableListOf<Component>()

    override val string: String
        get() = text + siblings.joinToString("") { it.string }

    fun append(sibling: Component) = apply { siblings.add(sibling) }

    fun setStyle(style: Style) = apply { this.style = style }

    override fun toString(): String {
        val click = (style.clickEvent as? ClickEvent.RunCommand)?.let { " {${it.command}}" } ?: ""
        return text.replace(Regex("§."), "") + click + siblings.joinToString("")
    }
}

class Style private constructor(val clickEvent: ClickEvent?) {
    fun withClickEvent(event: ClickEvent) = Style(event)

    /** Hover text is not shown by the stand-in server. */
    fun withHoverEvent(event: HoverEvent) = this

    companion object {
        val EMPTY = Style(null)
    }
}

sealed interface ClickEvent {
    class RunCommand(val command: String) : ClickEvent
}

sealed interface HoverEvent {
    class ShowText(val value: Component) : HoverEvent
}
