[playlist]
NumberOfEntries=3
File1=http://stream.harbor.example/live/stream1.mp3
Title1=Harbor FM live
Length1=-1
File2=http://stream.harbor.example/live/stream2.mp3
Title2=Harbor FM live
Length2=-1
File3=http://stream.harbor.example/live/stream3.mp3
Title3=Harbor FM live
Length3=-1
Version=2
