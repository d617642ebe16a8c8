package imeinput

/** Holds the content an IME commits; [impl] is an inputcontent.InputContentImpl. */
class ContentInfoHolder(@JvmField val impl: Any?)
