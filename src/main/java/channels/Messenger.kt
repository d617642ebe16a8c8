package channels

typealias Messenger = messenger.BinaryMessenger
