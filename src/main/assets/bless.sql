INSERT INTO bless (book, chapter, verse, sent) VALUES (190, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (190, 1, '3', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (190, 2, '11', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (620, 1, '7', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (620, 1, '9', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (620, 2, '17', 0);
