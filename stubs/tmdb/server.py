#!/usr/bin/env python3
"""Stand-in for the TMDB web API (v3), which cannot be reached here.

Serves every path the app's ApiService calls, under /3/, computing each answer from
catalogue.json beside this file: lists ordered by their field, genre filters in the order that
sort_by asks (popularity.desc by default), title search, details by id with their videos (404 for
an unknown id), similar titles by shared genre.
A request without an api_key is refused (401). Images, under /t/p/<size><path>, need no key:
poster.png for a path an item names as its poster_path, backdrop.png for its backdrop_path, 404 else.
Usage: server.py [PORT]; port 0, the default, takes a free one. Prints the port it listens on.
"""
import json, os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8') as f:
    CATALOGUE = json.load(f)
PNG = {}
for art in ('poster', 'backdrop'):
    with open(os.path.join(HERE, art + '.png'), 'rb') as f:
        PNG[art] = f.read()
IMAGES = {i[art + '_path']: PNG[art] for kind in ('movie', 'tv') for i in CATALOGUE[kind] for art in PNG}
GENRES = CATALOGUE['genres']
NAME = {'movie': 'title', 'tv': 'name'}
DATE = {'movie': 'release_date', 'tv': 'first_air_date'}
NOT_FOUND = 404, {'status_code': 34, 'status_message': 'The resource you requested could not be found.'}


def summary(item):
    return {k: v for k, v in item.items() if k not in ('videos', 'runtime', 'number_of_seasons')}


def details(item):
    full = {k: v for k, v in item.items() if k not in ('genre_ids', 'videos')}
    full['genres'] = [{'id': g, 'name': GENRES[str(g)]} for g in item['genre_ids']]
    full['videos'] = {'results': item['videos']}
    return full


def page(items):
    return {'page': 1, 'results': [summary(i) for i in items], 'total_pages': 1, 'total_results': len(items)}


def answer(path, query):
    """Returns (status, body) for one API path."""
    m = re.fullmatch(r'/3/(movie|tv)/(\d+)(/similar)?', path)
    if m:
        kind, wanted = m.group(1), int(m.group(2))
        item = next((i for i in CATALOGUE[kind] if i['id'] == wanted), None)
        if item is None:
            return NOT_FOUND
        if not m.group(3):
            return 200, details(item)
        similar = [i for i in CATALOGUE[kind] if i is not item and set(i['genre_ids']) & set(item['genre_ids'])]
        return 200, page(sorted(similar, key=lambda i: -i['popularity']))
    m = re.fullmatch(r'/3/(?:tv/(popular|top_rated|on_the_air)|trending/(tv)/week|(discover|search)/(movie|tv))', path)
    if not m:
        return NOT_FOUND
    listing, trending, action, kind = m.groups()
    items = CATALOGUE[kind or 'tv']
    if action == 'discover':
        genre = int(query.get('with_genres', ['0'])[0])
        field, _, way = query.get('sort_by', ['popularity.desc'])[0].partition('.')
        field = {'primary_release_date': 'release_date'}.get(field, field)
        return 200, page(sorted([i for i in items if genre in i['genre_ids']], key=lambda i: i[field], reverse=way == 'desc'))
    if action == 'search':
        words = query.get('query', [''])[0].strip().lower()
        return 200, page([i for i in items if words and words in i[NAME[kind]].lower()])
    order = {'popular': 'popularity', 'top_rated': 'vote_average', 'on_the_air': DATE['tv'], None: 'vote_count'}
    return 200, page(sorted(items, key=lambda i: i[order[listing]], reverse=True))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        image = re.fullmatch(r'/t/p/\w+(/.+)', url.path)
        if image and image.group(1) in IMAGES:
            return self.send(200, 'image/png', IMAGES[image.group(1)])
        if image:
            status, body = NOT_FOUND
        elif not query.get('api_key', [''])[0]:
            status, body = 401, {'status_code': 7, 'status_message': 'Invalid API key: You must be granted a valid key.'}
        else:
            status, body = answer(url.path, query)
        self.send(status, 'application/json;charset=utf-8', json.dumps(body).encode())

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
